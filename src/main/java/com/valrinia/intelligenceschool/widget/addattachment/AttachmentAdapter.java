/*
 * Binds each attachment's name and formatted size to a row and reports row and delete taps through
 * OnAttachmentActionListener. It keeps the list reference it is given and reads it on every bind
 * and count. The owner therefore changes that list and then calls updateData.
 */
package com.valrinia.intelligenceschool.widget.addattachment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.util.PathUtil;

import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<AttachmentData> attachments;

    public AttachmentAdapter(Context context, List<AttachmentData> attachments) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.attachments = attachments;
    }

    /**
     * Redraws every row with notifyDataSetChanged, so passing the same list after an in-place
     * change is enough.
     */
    public void updateData(List<AttachmentData> list) {
        this.attachments = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself, and parent is passed so
        // layout params resolve against it.
        View view = inflater.inflate(R.layout.item_add_attachment_list, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;
        AttachmentData attachment = this.attachments.get(position);
        viewHolder.nameText.setText(attachment.fileName);

        String sizeStr = PathUtil.formatFileSize(attachment.size);
        // A size of 0, such as that of a file that could not be found, is shown as the fixed text
        // 0 KB.
        if (attachment.size == 0){
            sizeStr = "0 KB";
        }
        viewHolder.sizeText.setText(sizeStr);
    }

    @Override
    public int getItemCount() {
        return this.attachments.size();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView nameText;
        public TextView sizeText;
        public TextView deleteText;

        public AttachmentViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            sizeText = (TextView) itemView.findViewById(R.id.tvSize);
            deleteText = (TextView) itemView.findViewById(R.id.tvDelete);

            // The holder is the click listener for both the row and the delete text, and onClick
            // tells them apart by view id.
            itemView.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while a data change awaits layout, such as right after
            // notifyDataSetChanged. Those taps are dropped, as are taps made before a listener is
            // set.
            if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (v.getId() == R.id.tvDelete) {
                    listener.onItemDelete(v, getAdapterPosition());
                } else {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }

    //监听事件
    private OnAttachmentActionListener listener;

    public void setOnItemActionListener(OnAttachmentActionListener listener) {
        this.listener = listener;
    }

    public interface OnAttachmentActionListener {
        void onItemClick(View v, int position);

        void onItemDelete(View v, int position);
    }
}

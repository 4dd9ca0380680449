/*
 * Shows attachments as rows of file name and formatted size, with each row's delete control
 * hidden, and reports row taps to an optional listener. The adapter holds the list it is given
 * rather than a copy. Callers that change that list must call setAttachments or another notify
 * method for the rows to update.
 */
package com.valrinia.intelligenceschool.module.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.AttachmentData;
import com.valrinia.intelligenceschool.util.PathUtil;

import java.util.ArrayList;

public class AttachmentAdapter extends RecyclerView.Adapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Row count and bound rows come from this list, which must not be null because getItemCount
     * calls size on it.
     */
    private ArrayList<AttachmentData> attachments;
    private OnItemClickListener listener;

    public AttachmentAdapter(Context context, ArrayList<AttachmentData> attachments ) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.attachments = attachments;
    }

    /**
     * Replaces the whole list and redraws every row. Passing the same list object again after
     * changing it also works, since the redraw is unconditional.
     */
    public void setAttachments(ArrayList<AttachmentData> attachments) {
        this.attachments = attachments;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_add_attachment_list, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttachmentViewHolder attachmentViewHolder = (AttachmentViewHolder)holder;
        AttachmentData attachmentData = attachments.get(position);
        // Hidden on every bind, so a recycled row never shows it, whatever item it held before.
        attachmentViewHolder.deleteView.setVisibility(View.GONE);
        // A null entry still counts as a row. Its text views are not set, so they keep the text
        // from the layout or from the item this view last showed.
        if (attachmentData != null) {
            attachmentViewHolder.nameView.setText(attachmentData.fileName);
            String sizeStr = PathUtil.formatFileSize(attachmentData.size);
            attachmentViewHolder.sizeView.setText(sizeStr);
        }
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public TextView sizeView;
        public TextView deleteView;
        public AttachmentViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView)itemView.findViewById(R.id.tvName);
            sizeView = (TextView)itemView.findViewById(R.id.tvSize);
            deleteView = (TextView)itemView.findViewById(R.id.tvDelete);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is being
            // removed or the data is waiting for layout. The tap is dropped then, so the listener
            // only gets real indexes.
            if (listener != null && getAdapterPosition() !=-1) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

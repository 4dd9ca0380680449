/*
 * Shows a list of LoginUser entries as avatar-and-name cells in a RecyclerView. Each avatar is
 * loaded with Glide, and item taps go to a registered listener. The adapter reads the list it was
 * given directly and has no setter for new data, so callers that change that list must notify the
 * adapter themselves.
 */
package com.valrinia.intelligenceschool.module.attendancemanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.entity.LoginUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AtSchoolUserAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LoginUser> users;
    /**
     * Optional; taps are dropped while it is null.
     */
    private OnItemClickListener listener;

    public AtSchoolUserAdapter(Context context, ArrayList<LoginUser> users) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.statistics_detail_at_school_list_item, parent, false);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        LoginUser user = users.get(position);
        // The same default avatar shows while loading and when the photo is absent or fails to
        // load; dontAnimate skips the load transition.
        Glide.with(context)
                .load(user.headPhoto)
                .dontAnimate()
                .placeholder(R.drawable.default_avater)
                .error(R.drawable.default_avater)
                .into(viewHolder.avatar);
        // Cells show realName, whereas RecordStudentAdapter shows userName.
        viewHolder.nameText.setText(user.realName);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Being an inner class lets the click handler read the adapter's listener field at tap time,
     * so a listener set after binding is still used.
     */
    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView avatar;
        public TextView nameText;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.civAvater);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Reports the holder's current adapter position, which getAdapterPosition returns
                // as -1 when the holder no longer maps to an item.
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Can be called before or after the adapter is attached, because each holder reads the field
     * on every click.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}

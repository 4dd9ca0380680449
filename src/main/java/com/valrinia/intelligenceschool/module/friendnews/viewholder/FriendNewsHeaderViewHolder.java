/*
 * Sets up the header row of the friend-circle list: it looks up the avatar, name and edit icon in
 * the given view and listens for taps on the edit icon. A tap opens the login screen when the user
 * session is not initialized, and opens the post editor otherwise. Both activities are started
 * from the Context passed to the constructor.
 */
package com.valrinia.intelligenceschool.module.friendnews.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.module.friendnews.ui.EditFriendNewsActivity;
import com.valrinia.intelligenceschool.module.login.LoginActivity;
import com.valrinia.intelligenceschool.session.UserSession;

import de.hdodenhof.circleimageview.CircleImageView;

public class FriendNewsHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * avatar and nameText are public so callers can fill them; this class only looks them up.
     */
    public CircleImageView avatar;
    public TextView nameText;
    private Context context;

    private final ImageView editIcon;
    public FriendNewsHeaderViewHolder(View view, Context context) {
        super(view);

        this.context = context;

        editIcon = (ImageView) view.findViewById(R.id.ivHeaderEdit);
        avatar = (CircleImageView) view.findViewById(R.id.civHeaderAvater);
        nameText = (TextView) view.findViewById(R.id.tvUserName);

        editIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivHeaderEdit) { // send feed
            if (!UserSession.getInstance().isInitialized()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
	            Intent intent = new Intent(context, EditFriendNewsActivity.class);
                context.startActivity(intent);
            }
        }
    }

}

package com.valrinia.intelligenceschool;

import android.support.v7.widget.RecyclerView;

import com.valrinia.intelligenceschool.module.main.ui.MainActivity;
import com.valrinia.intelligenceschool.session.UserSession;

/**
 * Presses a module of the main screen's home tab as a user does.
 */
public class HomeModules
{
    public static void open(MainActivity main, String code)
    {
        RecyclerView modules = main.findViewById(R.id.recyclerViewModule);
        modules.measure(0, 0);
        modules.layout(0, 0, 1000, 4000);
        int position = 0;
        while (!code.equals(UserSession.getInstance().getHomeModules().get(position).code)) {
            position++;
        }
        modules.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}

/*
 * A bottom navigation bar of three buttons that swaps shop, cart and personal-center fragments in
 * a container. Each button is bound to a fragment class and keeps the fragment instance it
 * creates. setup must run before any selection or click, because it supplies the fragment manager,
 * the container id and the context used to create fragments. It then removes every fragment the
 * manager holds and selects the home button. Selecting a new button detaches the old button's
 * fragment and attaches or creates the new one; selecting the current button again only notifies
 * the listener.
 */
package com.valrinia.intelligenceschool.module.emall;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.listener.OnNavigationListener;
import com.valrinia.intelligenceschool.module.emall.fragment.EmallHomeFragment;
import com.valrinia.intelligenceschool.module.emall.fragment.PersonalCenterFragment;
import com.valrinia.intelligenceschool.module.emall.fragment.ShoppingCartFragment;
import com.valrinia.intelligenceschool.module.main.NavigationButton;

import java.util.List;

public class EmallMainFragment extends LinearLayout implements View.OnClickListener {

    /**
     * Set in setup and used only to create fragments, separately from the view's own getContext.
     */
    private Context context;
    private FragmentManager fragmentManager;
    private int containerId;

    private NavigationButton homeButton;
    private NavigationButton cartButton;
    private NavigationButton personalButton;

    /**
     * Null until the first selection, which setup makes by choosing the home button.
     */
    private NavigationButton currentButton;
    private OnNavigationListener switchListener;

    public EmallMainFragment(Context context) {
        super(context);
        initView();
    }

    public EmallMainFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmallMainFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        // With attachToRoot true, rootView is this layout, so the lookups below search its
        // children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.emall_main_buttom_fragment, this, true);

        homeButton = (NavigationButton) rootView.findViewById(R.id.nav_item_a);
        cartButton = (NavigationButton) rootView.findViewById(R.id.nav_item_b);
        personalButton = (NavigationButton) rootView.findViewById(R.id.nav_item_c);

        homeButton.setOnClickListener(this);
        cartButton.setOnClickListener(this);
        personalButton.setOnClickListener(this);

        // Each button is given its icon, label and the fragment class that switchFragment creates
        // by name on the first selection.
        homeButton.setup(R.drawable.emall_icon_selector, R.string.emall, EmallHomeFragment.class);
        cartButton.setup(R.drawable.emall_shopping_cart_icon_selector, R.string.emall_shopping_cart, ShoppingCartFragment.class);
        personalButton.setup(R.drawable.emall_personal_center_icon_selector, R.string.emall_personal_center, PersonalCenterFragment.class);

    }

    @Override
    public void onClick(View v) {
        selectButton((NavigationButton) v);
    }

    public void setup(Context context, FragmentManager fragmentManager, int containerId, OnNavigationListener switchListener) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.switchListener = switchListener;

        // Removes any fragments the manager already holds before home is added, so they do not
        // stay in the container next to it.
        clearFragments();

        selectButton(homeButton);
    }

    /**
     * Removes all fragments in one transaction and runs it at once. A null or empty fragment list
     * skips the commit.
     */
    private void clearFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (ft == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean needUpdate = false;
        for (Fragment fragment : fragments) {
            ft.remove(fragment);
            needUpdate = true;
        }
        if (needUpdate) {
            ft.commit();
            // Runs the removal now instead of later, so it is finished before selectButton queues
            // its own transaction.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * The new button is marked selected and the fragments are switched before currentButton is
     * updated, so switchFragment receives the old button.
     */
    private void selectButton(NavigationButton newSelectedButton) {
        NavigationButton oldSelectedButton = null;
        if (currentButton != null) {
            oldSelectedButton = currentButton;
            // 相同按钮
            if (oldSelectedButton == newSelectedButton) {
                notifyButtonReselected(oldSelectedButton);
                return;
            }
            oldSelectedButton.setSelected(false);
        }
        newSelectedButton.setSelected(true);
        switchFragment(oldSelectedButton, newSelectedButton);
        currentButton = newSelectedButton;
    }

    private void notifyButtonReselected(NavigationButton navigationButton) {
        if (switchListener != null) {
            switchListener.onReselect(navigationButton);
        }
    }

    private void switchFragment(NavigationButton oldSelectedButton, NavigationButton newSelectedButton) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Detaching keeps the instance stored in the button, so reselecting it later attaches the
        // same fragment again rather than creating a new one.
        if (oldSelectedButton != null && oldSelectedButton.getFragment() != null) {
            transaction.detach(oldSelectedButton.getFragment());
        }
        if (newSelectedButton != null) {
            if (newSelectedButton.getFragment() == null) {
                // Created from the button's class name with no arguments, and added under the
                // button's tag.
                Fragment fragment = Fragment.instantiate(context, newSelectedButton.getClx().getName(), null);
                transaction.add(containerId, fragment, newSelectedButton.getTag());
                newSelectedButton.setFragment(fragment);
            } else {
                transaction.attach(newSelectedButton.getFragment());
            }
        }
        // Committed without executing pending transactions, so the switch completes after this
        // method returns.
        transaction.commit();
    }

    /**
     * Public shortcut that runs the same path as tapping the home button, including the reselect
     * notice if it is already selected.
     */
    public void selectHome(){
        selectButton(homeButton);
    }

    public void selectCart(){
        selectButton(cartButton);
    }

}

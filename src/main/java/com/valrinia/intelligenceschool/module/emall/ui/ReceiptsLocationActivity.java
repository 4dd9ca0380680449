/*
 * Manages the user's delivery addresses on one screen that swaps between a refreshable list and an
 * inline add/edit form. loadAddresses is the only code that refills the shared addresses list, and
 * delete, set-default and save each call it on success. In select mode, tapping a row broadcasts
 * that address and finishes. After an edit or delete of the address named by the addrId extra, the
 * reloaded list supplies the address to broadcast. The form's state is held in editingAddress,
 * regionCode, regionName and editingDefault, which showEditLayout resets each time the form opens.
 */
package com.valrinia.intelligenceschool.module.emall.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseEmallBackActivity;
import com.valrinia.intelligenceschool.entity.emall.UserAddressData;
import com.valrinia.intelligenceschool.entity.emall.UserAddressListResponse;
import com.valrinia.intelligenceschool.module.emall.adapter.AddressAdapter;
import com.valrinia.intelligenceschool.module.emall.api.EmallApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.DateUtils;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.recyclerview.decoration.DividerItemDecoration;
import com.valrinia.intelligenceschool.widget.recyclerview.wrapper.WrapperAdapter;
import com.valrinia.intelligenceschool.widget.select_area.AreaPickerPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址管理：列表、新增、编辑、删除、设为默认。从提交订单进入时为选择模式，
 * 选择、编辑或删除当前地址都以广播通知提交订单界面
 */
public class ReceiptsLocationActivity extends BaseEmallBackActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * These three values travel as the typeSelectAddress extra, so the receiver can tell a
     * selection from an edit or a delete.
     */
    private static final String TYPE_SELECT_ADDRESS = "type_select_address";
    private static final String TYPE_DELETE_ADDRESS = "type_delete_address";
    private static final String TYPE_EDIT_ADDRESS = "type_edit_address";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout editLayout;
    private EditText consigneeEdit;
    private EditText phoneEdit;
    private TextView regionText;
    private EditText streetEdit;
    private LinearLayout defaultLayout;
    private ImageView defaultIcon;
    private TextView saveText;

    private AddressAdapter addressAdapter;
    /**
     * Passed to AddressAdapter and refilled in place by loadAddresses, never reassigned; item
     * clicks look their positions up in this list.
     */
    private ArrayList<UserAddressData> addresses = new ArrayList<>();

    /**
     * 从提交订单进入时为true
     */
    private boolean selectMode;
    /**
     * 提交订单界面当前使用的地址
     */
    private String selectedAddrId;

    /**
     * 正在编辑的地址，新增时为null
     */
    private UserAddressData editingAddress;
    /**
     * 地区编码，只有重新选择地区时才有值
     */
    private String regionCode;
    /**
     * Region text shown in the form and required by saveAddress; when editing, it starts as the
     * stored region.
     */
    private String regionName;
    /**
     * Default flag for the form, sent as "1" or "0" on save.
     */
    private boolean editingDefault;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_receipts_location;
    }

    @Override
    protected void initData() {
        // BaseEmallBackActivity calls initData before initView, so only the extras are read here.
        selectMode = "type_select_receipts_address".equals(getIntent().getStringExtra("jumpType"));
        // May be null; in that case no changed id ever matches it, and no edit or delete
        // notification is sent.
        selectedAddrId = getIntent().getStringExtra("addrId");
    }

    @Override
    protected void initView() {
        refreshLayout = findView(R.id.refreshLayout);
        recyclerView = findView(R.id.recyclerView);
        editLayout = findView(R.id.llEditAddress);
        consigneeEdit = findView(R.id.etConsignee);
        phoneEdit = findView(R.id.etPhone);
        regionText = findView(R.id.tvRegion);
        streetEdit = findView(R.id.etStreet);
        defaultLayout = findView(R.id.llDefaultAddress);
        defaultIcon = findView(R.id.ivDefaultAddress);
        saveText = findView(R.id.tvSaveAddress);

        // Any jumpType other than type_select_receipts_address leaves manage mode, where a tap on
        // a row outside its buttons does nothing.
        tvTitle.setText(selectMode ? "选择收货地址" : "收货地址");
        refreshLayout.setColorSchemeResources(R.color.swiperefresh_color1, R.color.swiperefresh_color2,
                R.color.swiperefresh_color3, R.color.swiperefresh_color4);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        addressAdapter = new AddressAdapter(this, addresses);
        addressAdapter.setOnItemClickListener(new AddressAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Guards against positions outside the list, such as the header's -1.
                if (position < 0 || position >= addresses.size()) {
                    return;
                }
                onAddressClick(view, addresses.get(position));
            }
        });
        // AddressAdapter reports positions minus one, for this header.
        WrapperAdapter wrapperAdapter = new WrapperAdapter(addressAdapter);
        // The header is inflated with the list as parent but not attached, so its layout params
        // come from the RecyclerView while WrapperAdapter attaches it.
        View headerView = LayoutInflater.from(this).inflate(R.layout.emall_receipts_location_header, recyclerView, false);
        headerView.findViewById(R.id.tvAddAddress).setOnClickListener(this);
        wrapperAdapter.addHeaderView(headerView);
        recyclerView.setAdapter(wrapperAdapter);

        regionText.setOnClickListener(this);
        defaultLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);

        // The first load starts only after the adapter and header are in place.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Posting runs the spinner and the load after the current message finishes, for example
        // after initView returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                loadAddresses(null, null);
            }
        });
    }

    @Override
    protected void onRequestServerFailed() {
        // A retry after a failed request reruns the pull-to-refresh path, including the spinner.
        onRefresh();
    }

    /**
     * 加载地址列表。changeType/changedAddrId 为刚编辑或删除的地址，列表到达后据此通知提交订单界面
     */
    private void loadAddresses(final String changeType, final String changedAddrId) {
        // Without an initialized session nothing is loaded and no change notification is sent.
        if (!UserSession.getInstance().isInitialized()) {
            return;
        }
        new EmallApi().getUserAddressList(new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                List<UserAddressData> data = ((UserAddressListResponse) result).data;
                refreshLayout.setRefreshing(false);
                // The list is replaced in place and the adapter is told once, so click positions
                // always index the newest data.
                addresses.clear();
                if (data != null) {
                    addresses.addAll(data);
                }
                addressAdapter.notifyDataSetChanged();
                // The add-address header stays visible, so an empty list needs no empty page.
                errorLayout.setErrorType(4);
                // Notification runs only after the list is refilled, because edit and delete both
                // look up the changed address or its replacement in the new data.
                notifyAddressChanged(changeType, changedAddrId);
            }

            @Override
            public void onError(Integer code, String message) {
                refreshLayout.setRefreshing(false);
                // Only an empty list switches the error layout; when rows are already shown, the
                // old data stays and a toast shows the message.
                if (addresses.size() == 0) {
                    errorLayout.setErrorType(1);
                } else {
                    ToastHelper.showShortToast(message);
                }
            }
        });
    }

    /**
     * Dispatches on the id of the tapped view; any id not listed counts as a tap on the row
     * itself.
     */
    private void onAddressClick(View view, final UserAddressData address) {
        switch (view.getId()) {
            case R.id.tvdelete:
                CustomDialog.Builder builder = DialogHelper.createWithConfirmAndCancel(this, "确定删除该收货地址吗?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteAddress(address);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.setTitle("确认删除");
                builder.create().show();
                break;
            case R.id.tvEdit:
                showEditLayout(address);
                break;
            case R.id.rlSelectDefaultLocation:
                // Tapping the default marker of an address that is already the default sends no
                // request.
                if (!"1".equals(address.isDefault)) {
                    setDefaultAddress(address);
                }
                break;
            default:
                // 选择模式下点击地址即选中并返回
                if (selectMode) {
                    sendAddressBroadcast(TYPE_SELECT_ADDRESS, address);
                    finish();
                }
                break;
        }
    }

    /**
     * 选择模式下，当前使用的地址被编辑或删除时通知提交订单界面
     */
    private void notifyAddressChanged(String changeType, String changedAddrId) {
        // Nothing is sent outside select mode, for plain reloads (null type), or when the changed
        // address is not the one the order screen is using; for example, with selectedAddrId "a1",
        // deleting "a2" sends nothing.
        if (!selectMode || changeType == null || changedAddrId == null || !changedAddrId.equals(selectedAddrId)) {
            return;
        }
        // If the edited address is missing from the reloaded list, nothing is sent.
        if (TYPE_EDIT_ADDRESS.equals(changeType)) {
            for (UserAddressData address : addresses) {
                if (changedAddrId.equals(address.addrId)) {
                    sendAddressBroadcast(TYPE_EDIT_ADDRESS, address);
                    break;
                }
            }
        } else if (TYPE_DELETE_ADDRESS.equals(changeType)) {
            // The default address takes the deleted one's place, else the first one, else none.
            UserAddressData replacement = null;
            for (UserAddressData address : addresses) {
                if ("1".equals(address.isDefault)) {
                    replacement = address;
                    break;
                }
            }
            // Example: deleting the current address leaves [A, B] with B the default, so B is
            // sent; with no default, A is sent; with an empty list, null is sent.
            if (replacement == null && addresses.size() > 0) {
                replacement = addresses.get(0);
            }
            // selectedAddrId follows the replacement, so a later edit or delete of that address is
            // still recognized.
            selectedAddrId = replacement == null ? null : replacement.addrId;
            // With an empty list the broadcast carries a null address, which the receiver has to
            // handle.
            sendAddressBroadcast(TYPE_DELETE_ADDRESS, replacement);
        }
    }

    /**
     * Sends the select action with the address and typeSelectAddress; because a permission is
     * given, only receivers that hold it get the broadcast.
     */
    private void sendAddressBroadcast(String typeSelectAddress, UserAddressData address) {
        Intent intent = new Intent("action_select_receipts_address");
        intent.putExtra("userAddressData", address);
        intent.putExtra("typeSelectAddress", typeSelectAddress);
        sendBroadcast(intent, "com.eleeda.define.permission.broadcast.receiver");
    }

    private void deleteAddress(final UserAddressData address) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("删除中...");
        loadingDialog.show();
        new EmallApi().deleteUserAddress(address.addrId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The reload carries the deleted id, so notifyAddressChanged can send a
                // replacement when the deleted address was the order's.
                loadAddresses(TYPE_DELETE_ADDRESS, address.addrId);
            }

            @Override
            public void onError(Integer code, String message) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(message);
            }
        });
    }

    private void setDefaultAddress(UserAddressData address) {
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new EmallApi().setDefaultAddress(address.addrId, new ApiCallback() {
            @Override
            public void onSuccess(Object result) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The reload passes no change, so setting a default never notifies the order
                // screen.
                loadAddresses(null, null);
            }

            @Override
            public void onError(Integer code, String message) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastHelper.showShortToast(message);
            }
        });
    }

    /**
     * 显示新增（address为null）或编辑地址的表单
     */
    private void showEditLayout(UserAddressData address) {
        // regionCode is cleared for both add and edit, so it holds a value only after the area
        // picker has been used during this form session.
        editingAddress = address;
        regionCode = null;
        if (address == null) {
            tvTitle.setText("新增收货地址");
            consigneeEdit.setText("");
            phoneEdit.setText("");
            regionName = null;
            regionText.setText("");
            streetEdit.setText("");
            // A new address starts as the default only when the list is empty; for example, the
            // first address ever added opens with the selected icon.
            editingDefault = addresses.size() == 0;
        } else {
            tvTitle.setText("编辑收货地址");
            consigneeEdit.setText(address.consignee);
            phoneEdit.setText(address.phone);
            regionName = address.region;
            regionText.setText(address.region);
            streetEdit.setText(address.street);
            editingDefault = "1".equals(address.isDefault);
        }
        showDefaultIcon();
        // The form replaces the list within the same screen, which is why back is handled in
        // onBackPressed.
        refreshLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
    }

    private void hideEditLayout() {
        editingAddress = null;
        tvTitle.setText(selectMode ? "选择收货地址" : "收货地址");
        editLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    private void showDefaultIcon() {
        defaultIcon.setImageResource(editingDefault ? R.drawable.emall_location_select : R.drawable.emall_location_default);
    }

    private void showAreaPicker() {
        final AreaPickerPopup popupWindow = new AreaPickerPopup(this);
        popupWindow.setOnAreaSelectedListener(new AreaPickerPopup.AreaPickListener() {
            @Override
            public void onAreaSelected(View view, String province, String city, String area, String areaCode) {
                regionCode = areaCode;
                // The region name joins the three parts with no separator, and areaCode is kept
                // for saveAddress.
                regionName = province + city + area;
                regionText.setText(regionName);
                popupWindow.dismiss();
            }
        });
        // layoutContent only anchors the popup to this window; the gravity places the popup at the
        // bottom center.
        View parent = layoutContent;
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void saveAddress() {
        // Inputs are trimmed, so entries made only of spaces count as empty. The checks run in
        // form order and stop at the first failure, so a valid name with an invalid phone shows
        // only the phone message.
        String consignee = consigneeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String street = streetEdit.getText().toString().trim();
        if (DateUtils.isEmpty(consignee)) {
            ToastHelper.showShortToast("请输入收货人姓名");
            return;
        }
        if (!DateUtils.isMobileNumber(phone)) {
            ToastHelper.showShortToast("请输入正确的手机号码");
            return;
        }
        if (DateUtils.isEmpty(regionName)) {
            ToastHelper.showShortToast("请选择所在地区");
            return;
        }
        if (DateUtils.isEmpty(street)) {
            ToastHelper.showShortToast("请输入详细地址");
            return;
        }
        // A null addrId means a new address; an edit sends the id of the address being edited.
        final String addrId = editingAddress == null ? null : editingAddress.addrId;
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("保存中...");
        loadingDialog.show();
        // An unchanged region is sent without its code, and the server keeps the stored one.
        new EmallApi().saveUserAddress(addrId, editingDefault ? "1" : "0", consignee, phone,
                regionCode, regionName, street, new ApiCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        // hideEditLayout clears editingAddress, but addrId was captured above, so
                        // the reload still knows which address changed.
                        hideEditLayout();
                        refreshLayout.setRefreshing(true);
                        // Only an edit of an existing address can lead to a notification; a new
                        // address reloads without one.
                        loadAddresses(addrId == null ? null : TYPE_EDIT_ADDRESS, addrId);
                    }

                    @Override
                    public void onError(Integer code, String message) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastHelper.showShortToast(message);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAddAddress:
                showEditLayout(null);
                break;
            case R.id.tvRegion:
                showAreaPicker();
                break;
            case R.id.llDefaultAddress:
                // Toggling changes only the form; nothing is sent to the server until save.
                editingDefault = !editingDefault;
                showDefaultIcon();
                break;
            case R.id.tvSaveAddress:
                saveAddress();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the form first, then the screen.
        if (editLayout.getVisibility() == View.VISIBLE) {
            hideEditLayout();
        } else {
            super.onBackPressed();
        }
    }
}

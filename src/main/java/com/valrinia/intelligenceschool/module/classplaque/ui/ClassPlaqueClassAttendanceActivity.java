/*
 * Shows a class's attendance time slots split into an entry list and a leave list, and lets the
 * user change one slot through a time-range picker. initData takes classId from the session's
 * head-teacher data, binds each list to its own adapter and loads the slots, which refreshLists
 * then divides by type into enterData and leaveData. Tapping a row opens the picker.
 * confirmTimeChange checks the new range against the other slots with isTimeValid and asks for
 * confirmation, then submitTimeChange saves it and updateLocalTime patches the same list entry in
 * place. The positions passed along this chain are indexes into enterData or leaveData, so those
 * lists must keep their order between a tap and the save callback.
 */
package com.valrinia.intelligenceschool.module.classplaque.ui;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.base.BaseBackActivity;
import com.valrinia.intelligenceschool.entity.classplaque.ClassAttendanceData;
import com.valrinia.intelligenceschool.entity.classplaque.ClassAttendanceListResponse;
import com.valrinia.intelligenceschool.entity.classplaque.HeadTeacherData;
import com.valrinia.intelligenceschool.module.classplaque.adapter.ClassAttendanceAdapter;
import com.valrinia.intelligenceschool.module.classplaque.api.ClassPlaqueApi;
import com.valrinia.intelligenceschool.net.ApiCallback;
import com.valrinia.intelligenceschool.net.entity.CommonResponse;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.widget.ToastHelper;
import com.valrinia.intelligenceschool.widget.dialog.CustomDialog;
import com.valrinia.intelligenceschool.widget.dialog.DialogHelper;
import com.valrinia.intelligenceschool.widget.dialog.LoadingDialog;
import com.valrinia.intelligenceschool.widget.select_area.AreaPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClassPlaqueClassAttendanceActivity extends BaseBackActivity {

    private RecyclerView enterTimeList;
    private RecyclerView leaveTimeList;
    private ClassAttendanceAdapter enterAdapter;
    private ClassAttendanceAdapter leaveAdapter;

    /**
     * Stays null when the session has no head-teacher data, and the load and save requests are
     * then still sent with a null classId.
     */
    private String classId;
    /**
     * The adapters are built over these two list objects; refreshLists and updateLocalTime modify
     * them in place rather than assigning new lists.
     */
    private List<ClassAttendanceData> enterData = new ArrayList<>();
    private List<ClassAttendanceData> leaveData = new ArrayList<>();

    @Override
    protected void initView() {
        enterTimeList = (RecyclerView) findView(R.id.enterTimeRecyclerView);
        leaveTimeList = (RecyclerView) findView(R.id.leaveClassRecyclerView);
    }

    @Override
    protected void initData() {
        tvCenter.setText("班级考勤设置");

        HeadTeacherData data = UserSession.getInstance().getHeadTeacherData();
        if (data != null) {
            classId = data.classId;
        }
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);

        enterTimeList.setLayoutManager(layoutManager1);
        // Only the entry list has nested scrolling turned off; the leave list keeps the default.
        enterTimeList.setNestedScrollingEnabled(false);
        leaveTimeList.setLayoutManager(layoutManager2);

        enterAdapter = new ClassAttendanceAdapter(this, enterData);
        enterTimeList.setAdapter(enterAdapter);
        leaveAdapter = new ClassAttendanceAdapter(this, leaveData);
        leaveTimeList.setAdapter(leaveAdapter);

        loadAttendance();

        enterAdapter.setOnItemClickListener(new ClassAttendanceAdapter.AttendanceItemListener() {
            @Override
            public void onItemClick(View view, final int position) {
                showTimeEditDialog(true, position);
            }
        });
        leaveAdapter.setOnItemClickListener(new ClassAttendanceAdapter.AttendanceItemListener() {
            @Override
            public void onItemClick(View view, final int position) {
                showTimeEditDialog(false, position);
            }
        });
    }

    /**
     * A new picker is created on every tap. The window is dimmed to 0.5 while the picker shows,
     * and both the selection handler and the dismiss listener restore it to 1, so the window
     * returns to full opacity however the picker closes.
     */
    private void showTimeEditDialog(final boolean isEnter, final int position) {
        final AreaPicker typePopup = new AreaPicker(ClassPlaqueClassAttendanceActivity.this);
        typePopup.setOnTimeRangeSelectedListener(new AreaPicker.AreaSelectListener() {
            @Override
            public void onTimeRangeSelected(View view, String firstValue, String secondValue) {
                // The change is validated and the confirmation dialog is opened before the picker
                // is dismissed.
                confirmTimeChange(isEnter, position, firstValue, secondValue);
                setWindowAlpha(1);
                typePopup.dismiss();
            }
        });

        setWindowAlpha(0.5f);
        typePopup.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dismiss listener is attached after showAtLocation, which is enough because it only
        // needs to fire when the picker later closes.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * 设置窗口的透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Only an exact value of 1 clears FLAG_DIM_BEHIND; any other value adds it. Callers pass
        // only 0.5f and 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }


    private void confirmTimeChange(final boolean isEnter, final int position
            , final String beginTime, final String endTime) {
        // A conflicting or unparseable range only shows a toast, and nothing is saved.
        if (isTimeValid(isEnter, position, beginTime, endTime)) {
            CustomDialog.Builder builder = DialogHelper.createWithMessageAndButtons(this,
                    "您确定更改该时间吗?",
                    getString(R.string.text_confirm),
                    getString(R.string.text_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitTimeChange(isEnter, position, beginTime, endTime);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.setTitle("确认更改");
            builder.create().show();
        } else {
            ToastHelper.showShortToast("所选时间有冲突");
        }
    }

    /**
     * Two ranges conflict when the new begin is before an existing end and the new end is after
     * that existing begin, so touching endpoints are allowed. For example, against 07:30–08:00 a
     * new 08:00–08:20 passes (08:00 is not before 08:00), but 07:50–08:10 fails. The edited slot
     * is skipped only in its own list, and every slot in the other list is checked. Any parse
     * failure, such as a null time or text not in HH:mm form, lands in the catch and counts as a
     * conflict.
     */
    private boolean isTimeValid(final boolean isEnter, final int position
            , final String beginTime, final String endTime) {
        try {
            // Parsing with only "HH:mm" puts every time on the same day, so before and after
            // compare clock times alone.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            if (isEnter) {
                for (int i = 0; i < enterData.size(); i++) {
                    if (i != position) {
                        ClassAttendanceData data = enterData.get(i);
                        Date time1 = sdf.parse(data.beginTime);
                        Date time2 = sdf.parse(data.endTime);
                        if (sdf.parse(beginTime).before(time2) && sdf.parse(endTime).after(time1)) {
                            return false;
                        }
                    }
                }
                for (int i = 0; i < leaveData.size(); i++) {
                    ClassAttendanceData data = leaveData.get(i);
                    Date time1 = sdf.parse(data.beginTime);
                    Date time2 = sdf.parse(data.endTime);
                    if (sdf.parse(beginTime).before(time2) && sdf.parse(endTime).after(time1)) {
                        return false;
                    }
                }
            } else {
                for (int i = 0; i < enterData.size(); i++) {
                    ClassAttendanceData data = enterData.get(i);
                    Date time1 = sdf.parse(data.beginTime);
                    Date time2 = sdf.parse(data.endTime);
                    if (sdf.parse(beginTime).before(time2) && sdf.parse(endTime).after(time1)) {
                        return false;
                    }
                }
                for (int i = 0; i < leaveData.size(); i++) {
                    if (i != position) {
                        ClassAttendanceData data = leaveData.get(i);
                        Date time1 = sdf.parse(data.beginTime);
                        Date time2 = sdf.parse(data.endTime);
                        if (sdf.parse(beginTime).before(time2) && sdf.parse(endTime).after(time1)) {
                            return false;
                        }
                    }
                }
            }

        } catch (Exception exp) {
            return false;
        }
        return true;
    }

    private void submitTimeChange(final boolean isEnter, final int position
            , final String beginTime, final String endTime) {
        // The id and timeCode come from the tapped row, and type is "1" for entry and "0" for
        // leave, which matches how refreshLists splits the records.
        String id, type, timeCode;
        if (isEnter) {
            id = enterData.get(position).id;
            timeCode = enterData.get(position).timeCode;
            type = "1";
        } else {
            id = leaveData.get(position).id;
            timeCode = leaveData.get(position).timeCode;
            type = "0";
        }
        // When the session is not initialized the method does nothing, and the user gets no toast.
        if (UserSession.getInstance().isInitialized()) {
            final LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("正在更改...");
            loadingDialog.show();

            ClassPlaqueApi api = new ClassPlaqueApi();
            api.saveAttendanceTime(id, classId, beginTime, endTime, type, timeCode, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    CommonResponse dataObject = (CommonResponse) data;
                    // Local data changes only after the server accepts the save; on error the row
                    // keeps its old times.
                    updateLocalTime(isEnter, beginTime, endTime, position);
                    loadingDialog.dismiss();
                    ToastHelper.showShortToast("更改成功");
                }

                @Override
                public void onError(Integer errorCode, String errorDesc) {
                    loadingDialog.dismiss();
                    ToastHelper.showShortToast(errorDesc);
                }
            });
        }
    }

    /**
     * The stored record is mutated in place and the same list is handed back to its adapter, so
     * the row at position shows the new range.
     */
    private void updateLocalTime(boolean isEnter, String beginTime, String endTime, int position) {
        if (isEnter) {
            enterData.get(position).beginTime = beginTime;
            enterData.get(position).endTime = endTime;
            enterAdapter.updateData(enterData);
        } else {
            leaveData.get(position).beginTime = beginTime;
            leaveData.get(position).endTime = endTime;
            leaveAdapter.updateData(leaveData);
        }
    }


    private void loadAttendance() {
        // A non-empty list is split through refreshLists before errorLayout is set to 4. A null or
        // empty list sets 3 and leaves the current lists untouched, and a failed request sets 1.
        if (UserSession.getInstance().isInitialized()) {
            ClassPlaqueApi api = new ClassPlaqueApi();
            api.loadAttendanceTimes(classId, new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    ClassAttendanceListResponse dataObject = (ClassAttendanceListResponse) data;
                    List<ClassAttendanceData> infoList = dataObject.data;
                    if (infoList != null && infoList.size() > 0) {
                        refreshLists(infoList);
                        errorLayout.setErrorType(4);
                    } else {
                        errorLayout.setErrorType(3);
                    }
                }

                @Override
                public void onError(Integer errorCode, String errorDesc) {
                    errorLayout.setErrorType(1);
                }
            });
        }
    }

    /**
     * Both lists are cleared first so a reload does not duplicate rows. Any type other than "1",
     * null included, goes to the leave list, so records typed "1","0","1" give two entry rows and
     * one leave row.
     */
    private void refreshLists(List<ClassAttendanceData> infoList) {
        enterData.clear();
        leaveData.clear();
        for (ClassAttendanceData data : infoList) {
            if ("1".equals(data.type)) {
                enterData.add(data);
            } else {
                leaveData.add(data);
            }
        }
        enterAdapter.updateData(enterData);
        leaveAdapter.updateData(leaveData);
    }

    /**
     * The base activity's hook simply repeats loadAttendance.
     */
    @Override
    protected void onRequestServerFailed() {
        loadAttendance();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_plaque_class_attendance;
    }
}

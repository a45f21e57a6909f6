// Stand-in for the bigkoo pickerview's TimePickerView (served by no registry here): a dialog with
// the platform's date picker, its day hidden for YEAR_MONTH; "submit" tells the listener the date
// picked. The builder's looks (sizes, colours, cycling) are taken and not applied.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public enum Type {
        ALL, YEAR_MONTH_DAY, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Builder builder;
    private final DatePicker picker;
    private final AlertDialog dialog;

    private TimePickerView(final Builder builder) {
        this.builder = builder;
        picker = new DatePicker(builder.context);
        picker.setCalendarViewShown(false);
        if (builder.type == Type.YEAR_MONTH) {
            int day = Resources.getSystem().getIdentifier("day", "id", "android");
            View dayView = day == 0 ? null : picker.findViewById(day);
            if (dayView != null) {
                dayView.setVisibility(View.GONE);
            }
        }
        dialog = new AlertDialog.Builder(builder.context).setView(picker)
                .setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(picker.getYear(), picker.getMonth(), builder.type == Type.YEAR_MONTH ? 1 : picker.getDayOfMonth());
                        builder.listener.onTimeSelect(picked.getTime(), picker);
                    }
                }).setNegativeButton(builder.cancelText, null).create();
        dialog.setCanceledOnTouchOutside(builder.outSideCancelable);
    }

    public void setDate(Calendar date) {
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.ALL;
        private String submitText = "OK";
        private String cancelText = "Cancel";
        private boolean outSideCancelable = true;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setTitleSize(int size) {
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            return this;
        }

        public Builder setTextColorCenter(int color) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubmitColor(int color) {
            return this;
        }

        public Builder setCancelColor(int color) {
            return this;
        }

        public Builder isCenterLabel(boolean center) {
            return this;
        }

        public Builder isDialog(boolean dialog) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}

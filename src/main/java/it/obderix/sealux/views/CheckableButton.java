/*
 * Wraps an image button that flips a checked flag on each click and exposes it through the
 * drawable state and saved instance state. Each constructor installs the internal click listener
 * and refreshes the drawable state, so the initial checked value of true is drawn at once. A click
 * calls toggle, which goes through setChecked, and setChecked tells the status listener only when
 * the value really changes. After that, the click listener tells the check listener with the new
 * value. SavedState carries the flag across recreation, and restoring it goes through setChecked,
 * so the status listener fires only if the restored value differs.
 */
package it.obderix.sealux.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckableButton extends ImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * Starts checked, so a new button shows state_checked until the first click or a
     * setChecked(false).
     */
    private boolean mChecked = true;

    private OnCheckListener mCheckListener;

    /**
     * If a caller later calls setOnClickListener, this listener is replaced and clicks stop
     * toggling.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggle();

            if (mCheckListener != null) {
                mCheckListener.onCheckedChange(isChecked());
            }
        }
    };

    private OnButtonChangeStatusListener mOnChangeStatusListener = null;

    public interface OnCheckListener {
        void onCheckedChange(boolean isChecked);
    }

    public interface OnButtonChangeStatusListener {
        void onButtonChangedStatus(View view, boolean isChecked);
    }

    public CheckableButton(Context context) {
        super(context);

        refreshDrawableState();
        setOnClickListener(mClickListener);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        refreshDrawableState();
        setOnClickListener(mClickListener);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        refreshDrawableState();
        setOnClickListener(mClickListener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Repeated calls with the same value do nothing, so the status listener hears only real
        // transitions.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            if (mOnChangeStatusListener != null) {
                mOnChangeStatusListener.onButtonChangedStatus(this, mChecked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to append state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }

        return drawableState;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.checked = mChecked;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);

            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Called after the superclass restore, so the view's own state is back before the status
        // listener may fire.
        setChecked(ss.checked);
    }

    public void setOnCheckListener(@NonNull OnCheckListener checkListener) {
        mCheckListener = checkListener;
    }

    public void setOnChangeStatusListener(OnButtonChangeStatusListener onChangeStatusListener) {
        mOnChangeStatusListener = onChangeStatusListener;
    }

    protected static class SavedState extends BaseSavedState {
        protected boolean checked;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        protected SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            // Stored as 1 or 0 after the superclass fields; the Parcel constructor reads it back
            // in that same order.
            dest.writeInt(this.checked ? 1 : 0);
        }

        private SavedState(Parcel in) {
            super(in);

            checked = in.readInt() == 1;
        }
    }
}

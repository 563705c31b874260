/*
 * Lets the user rename the one device passed in through the "EXTRA_DEVICE" extra. The name field
 * starts with the current name. Every text change runs through an Rx stream that checks the input,
 * cuts it to 30 characters and enables or disables the OK button. On OK, an unchanged name just
 * closes the screen. A changed name is sent with DeviceManager.setDeviceName under a blocking
 * loading dialog, and the screen closes only on success.
 */
package com.branenia.branenia.ui.deviceDetail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.logging.util.AppLogger;
import com.branenia.branenia.R;
import com.branenia.branenia.ResponseCallback;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.TextChangeOnSubscribe;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.data.devices.DeviceManager;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.ClickFilter;
import com.trello.rxlifecycle.android.ActivityEvent;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class RenameDeviceActivity extends MBaseActivity {


    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.bt_ok)
    Button btOk;
    private OriginDevice device;


    /**
     * The back arrow in the title only finishes, so any edit is discarded.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rename);
        getTitleLayout().setTitle(getString(R.string.renameDevice));
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Without this extra, device is null and setupNameInput throws on getDevName.
        device = (OriginDevice) getIntent().getSerializableExtra("EXTRA_DEVICE");
        setupNameInput();
    }

    private void setupNameInput() {
        etName.setText(device.getDevName());
        // Puts the cursor at the end of the prefilled name; this is skipped when the name is null.
        if (device.getDevName() != null) {
            etName.setSelection(device.getDevName().length());
        }

        // Kept in a final local so the map step can pass this same source to setTextSilently when
        // it rewrites the field.
        final TextChangeOnSubscribe textChangeOnSubscribe = new TextChangeOnSubscribe(etName);
        // Bound to DESTROY, so text events stop driving the button once the activity is destroyed.
        Observable.create(textChangeOnSubscribe)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .map(new Func1<Editable, Boolean>() {
                    @Override
                    public Boolean call(Editable s) {
                        //限制最大输入字符数：30
                        int maxSize = 30;
                        //当前输入框字符数
                        int currentSize = s.length();
                        // An empty field is invalid and nothing is rewritten.
                        if (currentSize == 0) {
                            return false;
                        } else {
                            String editable = s.toString();

                            //去除输入内容前后空格
                            String removePreTrailSpacesName = editable.trim();

                            //输入框是否仅有空格
                            boolean userNameIsSpace = TextUtils.isEmpty(removePreTrailSpacesName);
                            // Only spaces, e.g. "   ": the field is set to the trimmed text ""
                            // with the cursor at 0, and the name is invalid. Spaces around other
                            // characters are kept, so " ab " is valid.
                            if (userNameIsSpace) {
                                setTextSilently(etName, removePreTrailSpacesName, textChangeOnSubscribe, 0);
                                return false;
                            }

                            //输入内容的最大长度不能超过30
                            if (currentSize > maxSize) {
                                AppLogger.trace();
                                // delete edits the Editable in place and returns it. With 35
                                // characters, indices 30 to 34 are removed, the text is written
                                // back with the cursor at 30, and the name stays valid.
                                Editable userNameInput = s.delete(maxSize, currentSize);
                                setTextSilently(etName, userNameInput, textChangeOnSubscribe, maxSize);
                            }
                            return true;
                        }
                    }
                })
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isUserNameValid) {
                        // The button state follows the last checked value.
                        if (!isUserNameValid) {
                            btOk.setEnabled(false);
                        } else {
                            btOk.setEnabled(true);
                        }
                    }
                });
    }


    @OnClick(R.id.bt_ok)
    public void onClick() {
        // Clicks that ClickFilter rejects are ignored.
        if (!ClickFilter.acceptClick()) {
            return;
        }
        // Exact comparison with no trimming. An unchanged name closes without a request, while
        // "abc " against "abc" counts as a change and is saved as typed.
        if (etName.getText().toString().equals(device.getDevName())) {
            finish();
        } else {
            saveName();
        }

    }

    private void saveName() {
        // The dialog cannot be cancelled, so the user waits for the result; both callbacks dismiss
        // it.
        showDialog(getString(R.string.loading)).setCancelable(false);
        // The request is bound to DESTROY, and executorToMain delivers the reply on the main
        // thread. A failure leaves the screen open and shows the server message as a toast.
        DeviceManager.getInstance().setDeviceName(device.getUuid(), etName.getText().toString())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.executorToMain())
                .subscribe(new ResponseCallback<Void>() {
                    @Override
                    public void onFailure(int statusCode, String message) {
                        dismissDialog();
                        showToast(message);
                    }

                    @Override
                    public void onSuccess(Void aVoid) {
                        dismissDialog();
                        finish();
                    }
                });
    }
}

/*
 * Collects a 20-character device ID and a password, asks the shared ConnectionManager to connect,
 * and drives a status dialog from the one-byte replies the manager delivers. The ID can be typed,
 * read by the QR scanner (request 1005) or picked on the local search screen (request 1004), and
 * the "type" extra picks the start: 0 opens the system Wi-Fi settings first, 2 opens the search
 * screen at once. On a success reply, type 0 goes on to SetWifiActivity, while other types ask for
 * a device name and store the device in the local database. The receive listener is only
 * registered between onResume and onPause, and the isHome flag decides whether onStop calls
 * CloseActivityClass.exitClient.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrivia.bean.SearchDevice;
import com.belrivia.data.MyDBHelper;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

import java.util.Collections;

public class AddDeviceActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

    private EditText ed_uid, ed_pass;// ID和密码的输入框
    private RelativeLayout layrel_back;// 添加摄像头页面的回退按钮
    private ImageView tv_scan_qrcode, tv_search_device, del_tv;// 扫描二维码的按钮,搜索本地设备的按钮,清空 文本框内容的 图标按钮
    private RelativeLayout layrel_ed_pass, layrel_ed_uid;// 密码输入框的栏目,软摄像头ID输入框的栏目
    private CheckBox cry_password;
    private Button btn_next;// 添加摄像头，下一步"的按钮
    /**
     * Both values are copied from the text fields when Next is pressed; uid is also set by the
     * scan and search results, and the naming dialog and jump() read them later.
     */
    private String uid, pass;// 获得的摄像头的 ID 和 密码
    private TextView tv_frist;// 点管理页面添加时按照提示用户帮助信息
    private LinearLayout lin_add;// 用户帮助的 页面
    private SystemBarTintManager tintManager;// 设置显示状态栏的 颜色 （android：4.4）
    /**
     * Launch mode from the "type" extra: 0 starts with Wi-Fi settings and ends in jump(), 1 also
     * finishes ConfigurationActivity.instance after saving, and 2 starts with the search screen.
     */
    private int intentType;
    /**
     * Holds the connect dialog built by showDialogConnect; the receive listener looks up its
     * panels, so it stays null until Next is first pressed and replies before that are ignored.
     */
    private Dialog dialog = null;
    /**
     * What codes the background thread posts to mhandler after a success reply, so that the dialog
     * or the screen change runs on the UI thread.
     */
    private static final int MSG_ADD_DEVICE = 0x110;
    private static final int MSG_JUMP = 0x111;
    /**
     * True once this activity has started a screen of its own or is finishing; onStop uses it to
     * tell its own navigation from the app being left, and nothing here sets it back to false.
     */
    private boolean isHome = false;
    private MyDBHelper db;

    /**
     * Created while the activity is being built on the main thread, so its messages are handled on
     * the main looper; the success thread uses it to get back onto the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (isFinishing()) {// 等待期间已离开页面
                return;
            }
            switch (msg.what) {
                case MSG_ADD_DEVICE:
                    showDialogAddDevice();
                    break;
                case MSG_JUMP:
                    jump();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        if (Build.VERSION.SDK_INT >= 19) {
            // 透明状态栏
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            // 启用状态栏t设置
            tintManager.setStatusBarTintEnabled(true);
            // 设置状态栏颜色
            tintManager.setStatusBarTintResource(R.color.top_blue);
        }
        CloseActivityClass.activityList.add(this);
        Intent i = getIntent();
        // getInt returns 0 when the key is absent, so a caller that gives extras without "type"
        // gets the Wi-Fi settings path; getExtras() itself needs at least one extra to be present.
        intentType = i.getExtras().getInt("type");
        // isHome is set so that stopping while Wi-Fi settings or the search screen covers this
        // activity does not call exitClient in onStop.
        if (intentType == 0) {
            startActivity(new Intent(
                    android.provider.Settings.ACTION_WIFI_SETTINGS));
            isHome = true;
        }
        if (intentType == 2) {
            Intent search = new Intent();
            search.setClass(AddDeviceActivity.this, SearchDeviceActivity.class);
            startActivityForResult(search, 1004);
            isHome = true;
        }
        initView();
        db = new MyDBHelper(this);
        CloseActivityClass.activityList.add(this);
    }

    private void initView() {
        lin_add = (LinearLayout) findViewById(R.id.add_device_lin);
        del_tv = (ImageView) findViewById(R.id.add_deveice_del_tv);
        cry_password = (CheckBox) findViewById(R.id.add_device_cry_password);
        ed_uid = (EditText) findViewById(R.id.add_device_ed_uid);
        ed_pass = (EditText) findViewById(R.id.add_device_ed_pass);
        tv_frist = (TextView) findViewById(R.id.add_device_tv_frist_tv);
        tv_scan_qrcode = (ImageView) findViewById(R.id.add_device_tv_scan_qrcode);
        tv_search_device = (ImageView) findViewById(R.id.add_device_tv_search_device);
        layrel_ed_pass = (RelativeLayout) findViewById(R.id.add_device_layrel_second_ed);
        layrel_ed_uid = (RelativeLayout) findViewById(R.id.add_device_layrel_frist_ed);
        layrel_back = (RelativeLayout) findViewById(R.id.add_device_layrel_top_back);
        btn_next = (Button) findViewById(R.id.add_device_btn_next);
        btn_next.setOnClickListener(this);
        layrel_back.setOnClickListener(this);
        tv_scan_qrcode.setOnClickListener(this);
        tv_search_device.setOnClickListener(this);
        del_tv.setOnClickListener(this);
        cry_password.setOnCheckedChangeListener(this);
        ed_uid.setOnFocusChangeListener(this);
        ed_pass.setOnFocusChangeListener(this);
        // Next starts disabled; the two text watchers below enable it only when the ID has exactly
        // 20 characters and the password is not empty.
        btn_next.setClickable(false);
        // 光标移到文本末尾
        String text = ed_uid.getText().toString();
        // Moves the cursor to the end of any text the layout gives the fields.
        ed_uid.setSelection(text.length());
        String text2 = ed_pass.getText().toString();
        ed_pass.setSelection(text2.length());

        ed_uid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // s is the ID text after the change; for example typing the 20th character while a
                // password is present turns the button on, and a 19th or 21st character turns it
                // gray again.
                if (s.length() == 20
                        && ed_pass.getText().toString().length() > 0) {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.selector_layout_add_device_next_btn_backgroup);
                } else {
                    btn_next.setClickable(false);
                    btn_next.setBackgroundResource(R.drawable.menu_btn_gray_d3x);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ed_pass.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Same rule as the ID watcher, checked from the password side, so editing either
                // field updates the button.
                if (s.length() == 0
                        || ed_uid.getText().toString().length() != 20) {
                    btn_next.setClickable(false);
                    btn_next.setBackgroundResource(R.drawable.menu_btn_gray_d3x);
                } else {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.selector_layout_add_device_next_btn_backgroup);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each reply is used only if it is exactly one byte and the connect dialog exists; other
        // lengths are dropped.
        ConnectionManager.getInstance().setRecDataCallBackListener(
                new RecDataCallBackListener() {

                    @Override
                    public void onReceiveData(byte[] recbuf) {
                        if (recbuf.length == 1) {
                            if (dialog != null) {
                                RelativeLayout layrel_connect = (RelativeLayout) dialog
                                        .findViewById(R.id.add_device_layrel_connect);
                                RelativeLayout layrel_ok = (RelativeLayout) dialog
                                        .findViewById(R.id.add_device_layrel_ok);
                                LinearLayout lin_not_connect = (LinearLayout) dialog
                                        .findViewById(R.id.add_device_lin_do_not_connet);
                                LinearLayout lin_password = (LinearLayout) dialog
                                        .findViewById(R.id.add_device_lin_password);
                                // Codes 1 and 3 both show the retry panel, 2 shows the password
                                // panel, 4 shows the success panel, and any other byte leaves the
                                // dialog unchanged.
                                switch (recbuf[0]) {
                                    case 1:// 连接不成功 重新配置连接
                                        layrel_ok.setVisibility(View.GONE);
                                        layrel_connect.setVisibility(View.GONE);
                                        lin_not_connect.setVisibility(View.VISIBLE);
                                        lin_password.setVisibility(View.GONE);
                                        break;
                                    case 2:// 密码
                                        layrel_ok.setVisibility(View.GONE);
                                        layrel_connect.setVisibility(View.GONE);
                                        lin_not_connect.setVisibility(View.GONE);
                                        lin_password.setVisibility(View.VISIBLE);
                                        break;
                                    case 3:
                                        layrel_ok.setVisibility(View.GONE);
                                        layrel_connect.setVisibility(View.GONE);
                                        lin_not_connect.setVisibility(View.VISIBLE);// 连接不成功 重新配置连接
                                        lin_password.setVisibility(View.GONE);
                                        break;
                                    case 4:// 连接成功
                                        layrel_connect.setVisibility(View.GONE);
                                        lin_not_connect.setVisibility(View.GONE);
                                        lin_password.setVisibility(View.GONE);
                                        layrel_ok.setVisibility(View.VISIBLE);
                                        // The one-second sleep keeps the success panel in view
                                        // before the dialog is dismissed; then type 0 posts
                                        // MSG_JUMP and any other type posts MSG_ADD_DEVICE.
                                        new Thread() {
                                            public void run() {
                                                try {
                                                    sleep(1000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                if (intentType == 0) {
                                                    mhandler.sendEmptyMessage(MSG_JUMP);
                                                } else {
                                                    mhandler.sendEmptyMessage(MSG_ADD_DEVICE);
                                                }
                                            }

                                            ;
                                        }.start();
                                        break;
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops replies that arrive while paused from touching this
        // activity's dialog.
        ConnectionManager.getInstance().setRecDataCallBackListener(null);
    }

    /**
     * Sends the uid and pass saved at Next to SetWifiActivity, with type 1 marking this screen as
     * the caller, and finishes, which also sets isHome.
     */
    private void jump() {
        Intent setwifi = new Intent();
        setwifi.setClass(AddDeviceActivity.this, SetWifiActivity.class);
        setwifi.putExtra("type", 1);// 1：AddDeviceActivity
        setwifi.putExtra("uid", uid);
        setwifi.putExtra("pass", pass);
        startActivityForResult(setwifi, 1007);
        finish();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("VideoCall", "requestCode = " + requestCode);
        if (requestCode == 1005) {
            if (data != null) {
                uid = data.getStringExtra("date");
                ed_uid.setText(uid);
                tv_frist.setVisibility(View.GONE);
                lin_add.setVisibility(View.GONE);
            } else {
                uid = "";
                ed_uid.setText("");
            }
        } else if (requestCode == 1004) {
            if (data != null) {
                uid = data.getStringExtra("date");
                ed_uid.setText(uid);
                tv_frist.setVisibility(View.GONE);
                lin_add.setVisibility(View.GONE);
            } else {
                uid = "";
                ed_uid.setText("");
            }
        }
        // 光标移到文本末尾
        String text = ed_uid.getText().toString();
        ed_uid.setSelection(text.length());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕捉返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent ret = new Intent();
            ret.putExtra("date", "添加失败");
            this.setResult(1003, ret);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    AddDeviceActivity.this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Builds its own local dialog, separate from the connect dialog field; an empty name gives a
     * toast, a non-null uid from getDeviceByUid means the device is already stored and the dialog
     * stays open, and otherwise the name, uid and pass row is inserted.
     */
    private void showDialogAddDevice() {

        final Dialog dialog = new Dialog(this, R.style.popupDialog);

        dialog.setContentView(R.layout.dialog_add_device_name);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final EditText ed = (EditText) dialog
                .findViewById(R.id.add_device_ed_name);
        String text = ed.getText().toString();
        ed.setSelection(text.length());
        Button btn_ok = (Button) dialog.findViewById(R.id.add_device_btn_name);
        ImageView iv_delete = (ImageView) dialog
                .findViewById(R.id.add_device_iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ed.setText("");
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (ed.getText().toString().equals("")) {// 设备名称为空
                    toast(R.string.add_device_tv_do_not_empty);
                } else {
                    SearchDevice device = db.getDeviceByUid(uid);
                    if (device.getUid() != null) {
                        toast(R.string.add_device_tv_added);
                    } else {
                        dialog.dismiss();
                        ContentValues devices = new ContentValues();
                        devices.put("name", ed.getText().toString());
                        devices.put("uid", uid);
                        devices.put("pass", pass);
                        db.addDevice(devices);// 将设备添加到本地数据库中
                        if (intentType == 1) {
                            // Type 1 was launched over ConfigurationActivity, so that screen is
                            // closed too before this one finishes.
                            ConfigurationActivity.instance.finish();
                        }
                        AddDeviceActivity.this.finish();
                    }
                }
            }
        });

    }

    /**
     * Assigns the field rather than a local, because onReceiveData finds the status panels through
     * this dialog; both buttons only dismiss it.
     */
    private void showDialogConnect() {
        dialog = new Dialog(this, R.style.popupDialog);
        dialog.setContentView(R.layout.dialog_add_device_connect);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btn_not_connect = (Button) dialog
                .findViewById(R.id.add_device_btn_do_not_connect);
        Button btn_pass = (Button) dialog
                .findViewById(R.id.add_device_password);
        btn_not_connect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        btn_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void finish() {
        isHome = true;
        super.finish();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.add_device_layrel_top_back:
                Intent ret = new Intent();
                ret.putExtra("date", "添加失败");
                this.setResult(1003, ret);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        AddDeviceActivity.this.getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                finish();
                break;
            case R.id.add_deveice_del_tv:
                ed_uid.setText("");
                break;
            case R.id.add_device_tv_scan_qrcode:// 通过摄像头获取ID
                Intent camera = new Intent();
                camera.setClass(AddDeviceActivity.this, CaptureAddActivity.class);
                camera.putExtra("type", 0);
                startActivityForResult(camera, 1005);
                isHome = true;
                break;
            case R.id.add_device_tv_search_device:// 局域网搜索设备
                Intent search = new Intent();
                search.setClass(AddDeviceActivity.this, SearchDeviceActivity.class);
                startActivityForResult(search, 1004);
                isHome = true;
                break;
            // The dialog is shown before the connection starts, so the first reply already finds
            // its panels.
            case R.id.add_device_btn_next:
                showDialogConnect();
                pass = ed_pass.getText().toString();
                uid = ed_uid.getText().toString();
                // When the manager is not running and already holds this same ID, nothing is
                // reconnected and the dialog waits as it is; otherwise the new ID and password are
                // written to the manager before stop() and connect() are called.
                if (!ConnectionManager.getInstance().runing
                        && uid.equals(ConnectionManager.getInstance().uid)) {
                    break;
                }
                ConnectionManager.getInstance().uid = uid;
                ConnectionManager.getInstance().pass = pass;
                ConnectionManager.getInstance().stop();
                ConnectionManager.getInstance().connect();
                // 先是连接然后后面进行操作.

                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When isHome is still false, the activity was stopped by something other than its own
        // navigation or finish, and the whole client is closed.
        if (!isHome) {
            CloseActivityClass.exitClient(AddDeviceActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeAll with a singleton drops every reference to this activity in the list, including
        // both entries added in onCreate.
        CloseActivityClass.activityList.removeAll(Collections.singleton(this));
    }


    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        switch (arg0.getId()) {
            case R.id.add_device_cry_password:
                if (arg1) {
                    ed_pass.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                } else {
                    ed_pass.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View arg0, boolean arg1) {
        switch (arg0.getId()) {
            case R.id.add_device_ed_uid:
                if (arg1) {
                    layrel_ed_uid
                            .setBackgroundResource(R.drawable.menu_textfied_gray_s3x);
                } else {
                    layrel_ed_uid
                            .setBackgroundResource(R.drawable.menu_textfied_gray_n3x);
                }
                break;
            case R.id.add_device_ed_pass:
                if (arg1) {
                    layrel_ed_pass
                            .setBackgroundResource(R.drawable.menu_textfied_gray_s3x);
                } else {
                    layrel_ed_pass
                            .setBackgroundResource(R.drawable.menu_textfied_gray_n3x);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a short toast from a string resource ID.
     */
    private void toast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }
}

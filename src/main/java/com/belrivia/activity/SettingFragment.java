/*
 * Shows the settings rows inside MainActivity, and each row opens another activity. While the
 * fragment is resumed, it listens for device packets that update MainActivity's volume icon and
 * connection-status views. A 20-byte packet typed 1793 or 1665 (the int at offset 16) carries a
 * value at offset 0, which getVolueNumber maps to a volume icon. A 1-byte packet carries a status
 * code that selects which error or connected views are shown. The listener is registered in
 * onResume and cleared in onDestroy. Results from the child activities make MainActivity reload
 * its photo and device.
 */
package com.belrivia.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrivia.data.DeviceManager;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.yaer.R;

import java.io.File;

/**
 * The host must be a MainActivity. The cast in onCreateView throws ClassCastException otherwise,
 * and the listener and click code reach into its public fields.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {

    private String TAG = "SettingFragment";

    private View settingLayout;

    private RelativeLayout layrel_help, layrel_battery, layrel_person,
            layrel_version, layrel_sensitive, layrel_light, layrel_prompt,
            layrel_wifi, layrel_chat, layrel_sleep, layrel_semantics;

    private ImageView iv_head;
    /**
     * Set in onCreateView. It is null before that, and every listener and click path dereferences
     * it.
     */
    private MainActivity mActivity;
    private DeviceManager dm;
    private Bitmap photo;

    private File file;
    private File fpSaved;
    private String picSaved = "pSaved.jpg";

    /**
     * Because of its capital letter, this is not the framework's onAttach callback. It runs only
     * when called directly, and it passes the current mActivity to super.onAttach.
     */
    public void OnAttach() {
        super.onAttach(mActivity);
        Log.v(TAG, "OnAttach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        settingLayout = inflater.inflate(R.layout.setting_layout, container,
                false);
        // settingLayout must be inflated before this call, because initView looks up every row
        // through it.
        initView();
        mActivity = (MainActivity) this.getActivity();
        dm = DeviceManager.getInstance();
        file = new File("mnt/sdcard/a");
        file = new File("mnt/sdcard/a");
        // mkdirs also creates any missing parent directories. When the directory already exists,
        // the call is skipped.
        if (!file.exists()) {
            file.mkdirs();
        }
        // Builds the absolute path of pSaved.jpg inside that directory. Nothing is written to it
        // here.
        fpSaved = new File(file.getAbsolutePath() + "/" + picSaved);
        return settingLayout;
    }

    private void initView() {

        layrel_semantics = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_semantics);// 教语义
        layrel_help = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_help);// 帮助
        layrel_version = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_ugrage);// 检查更新
        iv_head = (ImageView) settingLayout.findViewById(R.id.setting_iv_head); // 头像
        layrel_sensitive = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_sensitive);// 探头灵敏度
        layrel_prompt = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_prompt);// 提示音
        layrel_light = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_light);// 指示灯
        layrel_person = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_preson_details);// 个人信息
        layrel_wifi = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_wifi);// 更换wifi
        layrel_battery = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_battery);// 是否是低电池模式
        layrel_chat = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_chat);// 智能聊天
        layrel_sleep = (RelativeLayout) settingLayout
                .findViewById(R.id.setting_layrel_sleep);// 休眠时间
        // Every row shares this fragment as its listener. onClick tells them apart by view id.
        layrel_help.setOnClickListener(this);
        layrel_battery.setOnClickListener(this);
        layrel_sensitive.setOnClickListener(this);
        layrel_light.setOnClickListener(this);
        layrel_prompt.setOnClickListener(this);
        layrel_chat.setOnClickListener(this);
        layrel_sleep.setOnClickListener(this);
        layrel_wifi.setOnClickListener(this);
        layrel_person.setOnClickListener(this);
        layrel_version.setOnClickListener(this);
        layrel_semantics.setOnClickListener(this);
    }

    /**
     * Writes the int little-endian, the inverse of bytesToInt. For example, 1636 = 0x0664 gives
     * {0x64, 0x06, 0x00, 0x00}.
     */
    public byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    /**
     * 字节数组转为int
     * 
     * @param src
     *            byte数组
     * @param offset
     *            从数组的第offset位开始
     * @return int数值
     */
    public int bytesToInt(byte[] src, int offset) {
        // Reads the same little-endian layout as intToBytes. For example, {0x01, 0x07, 0x00, 0x00}
        // gives 0x0701 = 1793.
        int value;
        value = (int) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * wifi rec
         */
        ConnectionManager.getInstance().setRecDataCallBackListener(
                new RecDataCallBackListener() {

                    @Override
                    public void onReceiveData(byte[] recbuf) {
                        // The 20-byte layout read here is: bytes 0 to 3 are the command value, 4
                        // to 7 the result, and 16 to 19 the type. Bytes 8 to 15 are not read.
                        if (recbuf.length == 20) {
                            int type = bytesToInt(recbuf, 16);
                            if (type == 1793) {
                                int command = bytesToInt(recbuf, 0);
                                int result = bytesToInt(recbuf, 4);
                                // A zero result leaves the volume icon unchanged. Any nonzero
                                // result applies the command value.
                                if (result != 0) {
                                    Log.i(TAG,
                                            " 音量查询 = " + command + "result = "
                                                    + result);
                                    // For example, a command of 105 selects the level-3 icon.
                                    getVolueNumber(command);
                                }

                            } else if (type == 1665) {
                                int command = bytesToInt(recbuf, 0);
                                int result = bytesToInt(recbuf, 4);
                                if (result != 0) {
                                    Log.i(TAG,
                                            "  音量控制 = " + command + "result = "
                                                    + result);
                                    getVolueNumber(command);
                                }

                            }
                        } else if (recbuf.length == 1) {
                            // Code 2 shows the password-error panel. Code 3, and any unlisted
                            // code, shows the connection-error panel. Code 4 marks the link as
                            // connected.
                            switch (recbuf[0]) {
                            case 2:
                                mActivity.iv_isconnect
                                        .setBackgroundResource(R.drawable.main_connect_statue_not);
                                mActivity.layrel_error.setVisibility(View.VISIBLE);
                                mActivity.layrel_connect_error
                                        .setVisibility(View.GONE);
                                mActivity.layrel_pass_error
                                        .setVisibility(View.VISIBLE);
                                mActivity.layrel_add.setVisibility(View.GONE);
                                mActivity.connect_status_tv
                                        .setText(R.string.setting_item_wifi_text2);

                                break;
                            case 3:
                                mActivity.iv_isconnect
                                        .setBackgroundResource(R.drawable.main_connect_statue_not);
                                mActivity.layrel_error.setVisibility(View.VISIBLE);
                                mActivity.layrel_connect_error
                                        .setVisibility(View.VISIBLE);
                                mActivity.layrel_pass_error
                                        .setVisibility(View.GONE);
                                mActivity.layrel_add.setVisibility(View.GONE);
                                mActivity.connect_status_tv
                                        .setText(R.string.setting_item_wifi_text2);

                                break;
                            case 4:
                                // The flag is set on the singleton before sendHeart is called.
                                ConnectionManager.getInstance().heartSuccess = true;
                                ConnectionManager.getInstance().sendHeart();
                                mActivity.iv_isconnect
                                        .setBackgroundResource(R.drawable.main_connect_statue_ok);
                                mActivity.layrel_error.setVisibility(View.GONE);
                                mActivity.connect_status_tv
                                        .setText(R.string.setting_item_wifi_text3);

                                break;
                            default:
                                mActivity.layrel_error.setVisibility(View.VISIBLE);
                                mActivity.iv_isconnect
                                        .setBackgroundResource(R.drawable.main_connect_statue_not);
                                mActivity.layrel_connect_error
                                        .setVisibility(View.VISIBLE);
                                mActivity.layrel_pass_error
                                        .setVisibility(View.GONE);
                                mActivity.layrel_add.setVisibility(View.GONE);
                                mActivity.connect_status_tv
                                        .setText(R.string.setting_item_wifi_text2);

                                break;

                            }
                            // Runs after every status code, so any 1-byte packet hides this view.
                            mActivity.mian_live_raterel.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConnectionManager.getInstance().setRecDataCallBackListener(null);
    }

    /**
     * Maps 85, 95, ..., 145 (steps of 10) to levels 1 to 7 and sets the matching icon. Any other
     * value gives level 0 and the sound0 icon. The level is returned, and the icon is updated on
     * MainActivity as a side effect.
     */
    private int getVolueNumber(int number) {
        int volueNumber;
        switch (number) {
        case 85:
            volueNumber = 1;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound13x);
            break;
        case 95:
            volueNumber = 2;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound23x);
            break;
        case 105:
            volueNumber = 3;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound33x);
            break;
        case 115:
            volueNumber = 4;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound43x);
            break;
        case 125:
            volueNumber = 5;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound53x);
            break;
        case 135:
            volueNumber = 6;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound63x);
            break;
        case 145:
            volueNumber = 7;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound73x);
            break;
        default:
            volueNumber = 0;
            mActivity.iv_volum
                    .setImageResource(R.drawable.nav_btn_sound03x);
            break;
        }
        return volueNumber;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is only logged. Every result, from any of the request codes 1002, 1007 or
        // 1012, refreshes MainActivity's photo and device.
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "sf requestCode = " + requestCode);
        mActivity.setPhotoImage();
        mActivity.initDevice();
    }

    @Override
    public void onClick(View v) {
        // Set before the id is checked, so it becomes true even for a click that matches no row.
        mActivity.isHome = true;
        switch (v.getId()) {

        case R.id.setting_layrel_preson_details:

            Intent intent = new Intent();
            intent.setClass(getActivity(), HeadPortraitActivity.class);
            // The request code 1002 brings the result back to this fragment's onActivityResult.
            startActivityForResult(intent, 1002);

            break;
        case R.id.setting_layrel_battery:
            startActivity(new Intent(getActivity(), BatteryActivity.class));
            break;
        case R.id.setting_layrel_wifi:

            Intent setwifi = new Intent();
            setwifi.setClass(getActivity(), SetWifiActivity.class);
            // type 0, plus MainActivity's current uid and password, are passed as extras. 1007 is
            // the request code for the result.
            setwifi.putExtra("type", 0);
            setwifi.putExtra("uid", mActivity.muid);
            setwifi.putExtra("pass", mActivity.mpassword);
            startActivityForResult(setwifi, 1007);

            break;
        case R.id.setting_layrel_chat:
            startActivity(new Intent(getActivity(), SemanticsActivity.class));
            break;
        case R.id.setting_layrel_light:
            startActivity(new Intent(getActivity(), SetLightActivity.class));
            break;
        case R.id.setting_layrel_prompt:
            startActivity(new Intent(getActivity(), SetPromptActivity.class));
            break;
        case R.id.setting_layrel_sensitive:
            startActivity(new Intent(getActivity(), SetSensitiveActivity.class));
            break;
        case R.id.setting_layrel_semantics:
            startActivity(new Intent(getActivity(), SemanticsActivity.class));

            break;
        case R.id.setting_layrel_sleep:

            startActivity(new Intent(getActivity(), SetSleepActivity.class));
            break;
        case R.id.setting_layrel_ugrage:

            Intent verson = new Intent();
            verson.setClass(getActivity(), VersionActivity.class);
            // Passes the same uid and password extras as the wifi row. 1012 is the request code
            // for the result.
            verson.putExtra("uid", mActivity.muid);
            verson.putExtra("pass", mActivity.mpassword);
            startActivityForResult(verson, 1012);
            break;

        case R.id.setting_layrel_help:
            startActivity(new Intent(getActivity(), HelpActivity.class));
            break;

        default:
            break;
        }
    }

}

/*
 * Lets the user pick a mode, color and speed for two lights, labeled eye and mouth, and exchanges
 * those settings with a device through the ConnectionManager singleton. onCreate sends a 16-byte
 * read request, and the OK button packs the six current settings into bytes 8 to 13 of another
 * 16-byte buffer. After either send, a progress overlay is shown; a background ticker hides it
 * after about 200 ms unless a reply hides it first. Replies reach the listener that onResume
 * registers and onPause removes; it decodes them into the six fields and redraws the mode and
 * color rows. Two tab buttons switch between the eye and mouth panels with a two-stage rotation.
 */
package com.belrivia.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrivia.net.CloseActivityClass;
import com.belrivia.net.ConnectionManager;
import com.belrivia.net.RecDataCallBackListener;
import com.belrivia.util.Utils;
import com.belrivia.view.RotateAnimation;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.belrivia.yaer.R;

public class SetLightActivity extends Activity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener{

    /**
     * Created only on KitKat and later, so it stays null on older releases.
     */
    private SystemBarTintManager tintManager;
    private Context mContext;

    private LinearLayout rl_layout01;
    private LinearLayout rl_layout02,rl_layout02_lin;

    /**
     * setEyeMode and setMouthMode toggle these together with the speed views. They get click
     * listeners, but onClick has no case for their ids, so a tap on them does nothing there.
     */
    private View eye_color_view, mouth_color_view;   // eye color  mouth color
    /**
     * applyRotation and SwapViews rotate this container when the tab changes.
     */
    private ViewGroup mContainer;
    private RelativeLayout layrel_back;
    private Button btn_eye,btn_mouth;
    private Button btn_ok;

    /**
     * Labels and icons of the eye panel's color and speed sections. clearColorBg1 paints them blue
     * and setGrayColorBg1 paints them grey.
     */
    private ImageView iv_color, iv_color_right, iv_speed, iv_speed_right;
    /**
     * Same as above for the mouth panel, painted by clearColorBg2 and setGrayColorBg2.
     */
    private ImageView iv_color2, iv_color2_right, iv_speed2, iv_speed2_right;

    /**
     * onStopTrackingTouch snaps these to multiples of ten from 0 to 90. The OK button turns
     * progress into a speed as the absolute value of progress/10 minus 10.
     */
    private SeekBar eye_seekbar,mouth_seekbar;
    private RelativeLayout eye_speed_view,mouth_speed_view;
    private ProgressBar progerss;
    /**
     * Shown after each successful send and hidden by reset. Its click listener matches no case in
     * onClick, so taps on it do nothing there.
     */
    private RelativeLayout rel_progerss;
    private Button rel1_btn_mode1, rel1_btn_mode2, rel1_btn_mode3,rel1_btn_mode4;
    private Button rel2_btn_mode1, rel2_btn_mode2, rel2_btn_mode3,rel2_btn_mode4;
    private Button rel1_btn_color1, rel1_btn_color2, rel1_btn_color3,rel1_btn_color4, rel1_btn_color5, rel1_btn_color6,rel1_btn_color7;
    private Button rel2_btn_color1, rel2_btn_color2, rel2_btn_color3,rel2_btn_color4, rel2_btn_color5, rel2_btn_color6,rel2_btn_color7;
    private TextView tv_speed, tv_speed2, tv_color, tv_color2;


    /**
     * Keeps the ticker thread from mGetVoiceLevelRunnable looping. The main thread sets and clears
     * it, and the ticker thread reads it; reset clears it.
     */
    private boolean isRecording = false;
    /**
     * Counts 100 ms ticks since the last send. The handler calls reset once it reaches 2, and
     * reset puts it back to 0.
     */
    private int mTime = 0;
    /**
     * The eye settings sent by the OK button. Eye mode and color start at 1 and eye speed at 0.
     * The buttons give modes 1 to 4 and colors 1 to 7, while a reply can set any value from 0 to
     * 255.
     */
    private int eye_mode = 1,eye_color = 1,eye_speed;
    /**
     * The mouth settings start at 0 until a button or a reply sets them, and a 0 is sent as is.
     * setMouthMode and setMouthColor draw 0 the same way as their last case.
     */
    private int mouth_mode,mouth_color,mouth_speed;

    /**
     * Tints the status bar, binds the views, then asks the device for the current light settings.
     * getLight must run after initView because it shows rel_progerss. Last, it starts the inner
     * rotation of the mouth panel and adds itself to CloseActivityClass.activityList; onDestroy
     * removes it again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, which matches the @TargetApi on
        // setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.top_blue);//通知栏所需颜色
        }
        setContentView(R.layout.activity_light);
        mContext = this;
        initView();

        getLight();
        // DisplayNextView2 hides rl_layout02 as this animation starts, and SwapViews2 then turns
        // rl_layout02_lin on from 90 to 180 degrees.
        applyRotation2(0, 0, 90);
        progerss.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_music_fragments));
        CloseActivityClass.activityList.add(this);
    }

    /**
     * Binds every view by id and routes every button and panel click to onClick and both sliders
     * to this activity.
     */
    private void initView() {
        eye_color_view = findViewById(R.id.eye_color_view);
        eye_speed_view = (RelativeLayout) findViewById(R.id.eye_speed_view);
        mouth_color_view = findViewById(R.id.mouth_color_view);
        mouth_speed_view = (RelativeLayout) findViewById(R.id.mouth_speed_view);
        progerss = (ProgressBar) findViewById(R.id.light_progressbars);
        rel_progerss = (RelativeLayout) findViewById(R.id.light_rel_progress);
        btn_ok = (Button) findViewById(R.id.light_btn_ok);

        tv_color = (TextView) findViewById(R.id.tv_color);
        tv_color2 = (TextView) findViewById(R.id.tv_color2);
        tv_speed = (TextView)findViewById(R.id.tv_speed);
        tv_speed2 = (TextView) findViewById(R.id.tv_speed2);
        iv_color = (ImageView) findViewById(R.id.iv_color);
        iv_color_right = (ImageView) findViewById(R.id.iv_color_right);
        iv_color2 = (ImageView) findViewById(R.id.iv_color2);
        iv_color2_right = (ImageView) findViewById(R.id.iv_color2_right);
        iv_speed = (ImageView) findViewById(R.id.iv_speed);
        iv_speed_right = (ImageView) findViewById(R.id.iv_speed_right);
        iv_speed2 = (ImageView)findViewById(R.id.iv_speed2);
        iv_speed2_right = (ImageView) findViewById(R.id.iv_speed2_right);

        rel2_btn_color1 = (Button) findViewById(R.id.rel2_btn_color1);
        rel2_btn_color2 = (Button) findViewById(R.id.rel2_btn_color2);
        rel2_btn_color3 = (Button) findViewById(R.id.rel2_btn_color3);
        rel2_btn_color4 = (Button) findViewById(R.id.rel2_btn_color4);
        rel2_btn_color5 = (Button) findViewById(R.id.rel2_btn_color5);
        rel2_btn_color6 = (Button) findViewById(R.id.rel2_btn_color6);
        rel2_btn_color7 = (Button) findViewById(R.id.rel2_btn_color7);

        rel1_btn_color1 = (Button) findViewById(R.id.rel1_btn_color1);
        rel1_btn_color2 = (Button) findViewById(R.id.rel1_btn_color2);
        rel1_btn_color3 = (Button) findViewById(R.id.rel1_btn_color3);
        rel1_btn_color4 = (Button) findViewById(R.id.rel1_btn_color4);
        rel1_btn_color5 = (Button) findViewById(R.id.rel1_btn_color5);
        rel1_btn_color6 = (Button) findViewById(R.id.rel1_btn_color6);
        rel1_btn_color7 = (Button) findViewById(R.id.rel1_btn_color7);

        rel2_btn_mode4 = (Button) findViewById(R.id.rel2_btn_mode4);
        rel2_btn_mode3 = (Button) findViewById(R.id.rel2_btn_mode3);
        rel2_btn_mode2 = (Button) findViewById(R.id.rel2_btn_mode2);
        rel2_btn_mode1 = (Button) findViewById(R.id.rel2_btn_mode1);

        rel1_btn_mode4 = (Button) findViewById(R.id.rel1_btn_mode4);
        rel1_btn_mode3 = (Button) findViewById(R.id.rel1_btn_mode3);
        rel1_btn_mode2 = (Button) findViewById(R.id.rel1_btn_mode2);
        rel1_btn_mode1 = (Button) findViewById(R.id.rel1_btn_mode1);

        eye_seekbar = (SeekBar)findViewById(R.id.eye_seekbar);
        mouth_seekbar = (SeekBar)findViewById(R.id.mouth_seekbar);
        btn_eye = (Button)findViewById(R.id.light_tv_eyes);
        btn_mouth = (Button)findViewById(R.id.light_tv_mouth);
        mContainer = (ViewGroup)findViewById(R.id.container);
        // Keeps the drawing cache of the container's children during animations, which the tab
        // rotations run on.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        rl_layout02_lin = (LinearLayout)findViewById(R.id.rl_layout02_lin);
        rl_layout01 = (LinearLayout)findViewById(R.id.rl_layout01);
        rl_layout02 = (LinearLayout)findViewById(R.id.rl_layout02);
        layrel_back = (RelativeLayout)findViewById(R.id.setting_light_layrel_top_back);

        btn_eye.setOnClickListener(this);
        btn_mouth.setOnClickListener(this);
        rel_progerss.setOnClickListener(this);
        layrel_back.setOnClickListener(this);
        eye_seekbar.setOnSeekBarChangeListener(this);
        mouth_seekbar.setOnSeekBarChangeListener(this);
        // The eye tab starts selected. onClick always enables the other tab button and disables
        // the current one, so the selected tab can't be clicked again.
        btn_eye.setEnabled(false);
        btn_ok.setOnClickListener(this);
        eye_color_view.setOnClickListener(this);
        mouth_color_view.setOnClickListener(this);
        eye_speed_view.setOnClickListener(this);
        mouth_speed_view.setOnClickListener(this);
        rel1_btn_mode1.setOnClickListener(this);rel1_btn_mode2.setOnClickListener(this);rel1_btn_mode3.setOnClickListener(this);rel1_btn_mode4.setOnClickListener(this);
        rel2_btn_mode1.setOnClickListener(this);rel2_btn_mode2.setOnClickListener(this);rel2_btn_mode3.setOnClickListener(this);rel2_btn_mode4.setOnClickListener(this);
        rel2_btn_color1.setOnClickListener(this);rel2_btn_color2.setOnClickListener(this);rel2_btn_color3.setOnClickListener(this);rel2_btn_color4.setOnClickListener(this);rel2_btn_color5.setOnClickListener(this);rel2_btn_color6.setOnClickListener(this);rel2_btn_color7.setOnClickListener(this);
        rel1_btn_color1.setOnClickListener(this);rel1_btn_color2.setOnClickListener(this);rel1_btn_color3.setOnClickListener(this);rel1_btn_color4.setOnClickListener(this);rel1_btn_color5.setOnClickListener(this);rel1_btn_color6.setOnClickListener(this);rel1_btn_color7.setOnClickListener(this);

    }
    /**
     * Sends a 16-byte all-zero buffer with code 2176 on the shared connection. A negative return
     * counts as failure and shows a toast. Otherwise it starts the timeout ticker and shows the
     * overlay. The listener from onResume handles 12-byte replies whose int at offset 8 is 0x881.
     */
    private void getLight(){
        byte[] b = new byte[16];
        int ret = ConnectionManager.getInstance().sendData(2176, b, b.length);
        if (ret < 0){
            Utils.toast(mContext, R.string.music_develop_info_text_do_not);
        }else {
            // The handler sets isRecording and starts the ticker thread. Unless a reply calls
            // reset first, the overlay is hidden after two ticks.
            mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
            rel_progerss.setVisibility(View.VISIBLE);
        }
    }
    /**
     * ORs the translucent status flag into the window's layout params, or masks it out, then hands
     * the params back with setAttributes.
     */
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

    /**
     * Dispatches every click registered in initView by view id. Mode and color buttons store the
     * new value in its field before redrawing. The OK button sends those fields, not what the
     * buttons look like. Ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_light_layrel_top_back:
                finish();
                break;
            // Selecting the eye tab swaps the enabled state, text color and background of the two
            // tab buttons, then turns the container from 180 to 90 degrees. Position -1 makes
            // SwapViews show rl_layout01 and finish the turn from 90 to 0.
            case R.id.light_tv_eyes:// 眼灯
                btn_eye.setEnabled(false);
                btn_mouth.setEnabled(true);
                btn_eye.setTextColor(getResources().getColor(R.color.white));
                btn_mouth.setTextColor(getResources().getColor(R.color.blue));
                btn_mouth.setBackgroundResource(R.drawable.edu_btn_right_n3x);
                btn_eye.setBackgroundResource(R.drawable.edu_btn_left_p3x);
                applyRotation(-1, 180, 90);
                break;
            // Mirror of the eye case. Position 0 makes SwapViews show rl_layout02 and finish the
            // turn from 90 to 180.
            case R.id.light_tv_mouth:// 胃灯
                btn_mouth.setEnabled(false);
                btn_eye.setEnabled(true);
                btn_eye.setBackgroundResource(R.drawable.edu_btn_left_n3x);
                btn_eye.setTextColor(getResources().getColor(R.color.blue));
                btn_mouth.setTextColor(getResources().getColor(R.color.white));
                btn_mouth.setBackgroundResource(R.drawable.edu_btn_right_p3x);
                applyRotation(0, 0, 90);
                break;
            // Mouth mode buttons 1 to 4. setMouthMode redraws the mode row and shows or hides the
            // color and speed views for that mode.
            case R.id.rel2_btn_mode1:
                mouth_mode = 1;
                setMouthMode(mouth_mode);
                break;
            case R.id.rel2_btn_mode2:
                mouth_mode = 2;
                setMouthMode(mouth_mode);
                break;
            case R.id.rel2_btn_mode3:
                mouth_mode = 3;
                setMouthMode(mouth_mode);
                break;
            case R.id.rel2_btn_mode4:
                mouth_mode = 4;
                setMouthMode(mouth_mode);
                break;
            // Mouth color buttons 1 to 7. setMouthColor highlights the chosen one whatever the
            // current mode is, which also brings back the blue labels if the mode had greyed them.
            case R.id.rel2_btn_color1: // 胃灯：红色
                mouth_color = 1;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color2: // 胃灯：绿色
                mouth_color = 2;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color3: // 胃灯：蓝色
                mouth_color = 3;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color4: // 胃灯：黄色
                mouth_color = 4;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color5: // 胃灯：紫色
                mouth_color = 5;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color6: // 胃灯：青色
                mouth_color = 6;
                setMouthColor(mouth_color);
                break;
            case R.id.rel2_btn_color7: // 胃灯：白色
                mouth_color = 7;
                setMouthColor(mouth_color);
                break;
            // Eye mode buttons, handled like the mouth ones through setEyeMode.
            case R.id.rel1_btn_mode1:
                eye_mode = 1;
                setEyeMode(eye_mode);
                break;
            case R.id.rel1_btn_mode2:
                eye_mode = 2;
                setEyeMode(eye_mode);
                break;
            case R.id.rel1_btn_mode3:
                eye_mode = 3;
                setEyeMode(eye_mode);
                break;
            case R.id.rel1_btn_mode4:
                eye_mode = 4;
                setEyeMode(eye_mode);
                break;
            // Eye color buttons, handled like the mouth ones through setEyeColor.
            case R.id.rel1_btn_color1: // 眼灯：红色
                eye_color = 1;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color2: // 眼灯：绿色
                eye_color = 2;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color3: // 眼灯：蓝色
                eye_color = 3;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color4: // 眼灯：黄色
                eye_color = 4;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color5: // 眼灯：紫色
                eye_color = 5;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color6: // 眼灯：青色
                eye_color = 6;
                setEyeColor(eye_color);
                break;
            case R.id.rel1_btn_color7: // 眼灯：白色
                eye_color = 7;
                setEyeColor(eye_color);
                break;
            // Reads both speeds from the sliders only at this point. A snapped progress of 30
            // gives |3 - 10| = 7, 0 gives 10 and 90 gives 1, which is the reverse of the mapping
            // in setEyeMode and setMouthMode.
            case R.id.light_btn_ok:
                eye_speed = Math.abs(eye_seekbar.getProgress() / 10 - 10);
                mouth_speed = Math.abs(mouth_seekbar.getProgress() / 10 - 10);
                // Only bytes 8 to 13 carry settings; bytes 0 to 7 and 14 to 15 stay zero. Each
                // value is narrowed to a byte, which keeps its low 8 bits.
                byte[] b = new byte[16];
                b[8] = (byte)eye_mode;
                b[9] = (byte)eye_color;
                b[10] = (byte)eye_speed;
                b[11] = (byte)mouth_mode;
                b[12] = (byte)mouth_color;
                b[13] = (byte)mouth_speed;
                // Sends with code 2178 and uses the same success test as getLight. The listener
                // from onResume handles 8-byte replies with 0x883 at offset 4.
                int ret = ConnectionManager.getInstance().sendData(2178, b, b.length);
                if (ret < 0){
                    Utils.toast(this,R.string.music_develop_info_text_do_not);
                }else{
                    mhandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                    rel_progerss.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
    /**
     * Reads four bytes starting at offset as a little-endian int. Each byte is masked with 0xFF so
     * sign extension can't spill into the higher bits; bytes 81 08 00 00 give 0x881. offset + 3
     * must lie inside src, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public int bytesToInt(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8) | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24));
        return value;
    }

    /**
     * Installs a fresh receive listener each time the activity comes to the front. onPause clears
     * it, so replies that arrive while paused are not handled here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ConnectionManager.getInstance().setRecDataCallBackListener (new RecDataCallBackListener()
        {
            @Override
            public void onReceiveData(byte [] recbuf){
                // Logs the length and every byte in hex under the tag zk, before any parsing.
                String log = "buflen:"+recbuf.length;
                for (int i=0;i<recbuf.length;i++){
                    log += " "+Integer.toHexString(recbuf[i] & 0xFF);
                }
                Log.v("zk",log);
                    // A 12-byte reply always hides the overlay. The fields change only when the
                    // int at offset 8 equals 0x881. Bytes 0 to 5 then hold eye mode, color and
                    // speed, followed by mouth mode, color and speed.
                    if (recbuf.length==12){//收到获取的灯信息
                        reset();
                        if (bytesToInt(recbuf, 8) == 0x881) {
                            // Turning the byte into a hex string and parsing it back in base 16
                            // gives the unsigned byte value. For example byte 0xFF becomes "ff"
                            // and then 255.
                            eye_mode = Integer.parseInt(Integer.toHexString(recbuf[0]&0xFF), 16);
                            eye_color = Integer.parseInt(Integer.toHexString(recbuf[1]&0xFF), 16);
                            eye_speed = Integer.parseInt(Integer.toHexString(recbuf[2]&0xFF), 16);
                            mouth_mode = Integer.parseInt(Integer.toHexString(recbuf[3]&0xFF), 16);
                            mouth_color = Integer.parseInt(Integer.toHexString(recbuf[4]&0xFF), 16);
                            mouth_speed = Integer.parseInt(Integer.toHexString(recbuf[5]&0xFF), 16);
                            // Colors and speeds are redrawn only through these two calls. Modes 2
                            // and 3 highlight the stored color, and modes 1 and 2 set the slider
                            // from the stored speed.
                            setEyeMode(eye_mode);
                            setMouthMode(mouth_mode);
                        }
                }else if (recbuf.length==8){
                    if (bytesToInt(recbuf, 4) == 0x883) {// 收到修改后的灯信息
                        int result = bytesToInt(recbuf, 0);
                        reset();
                        switch (result){
                            case 1:
                                Utils.toast(mContext,R.string.regisy_verify_tv_phone);
                                break;
                            default:
                                Utils.toast(mContext,R.string.regisy_verify_tv_phone2);
                                break;
                        }
                    }
                }

            }
        });

    }

    /**
     * Marks the button for the given mode and sets eye_color_view, eye_speed_view, the color row
     * and the slider. Mode 1 shows the color view, hides the speed view, greys the colors and sets
     * the slider from the speed. Mode 2 hides both views, highlights the stored color and sets the
     * slider from the speed. Mode 3 hides the color view, shows the speed view, highlights the
     * color and sets the slider to 0. Any other value, 4 and 0 included, shows both views, greys
     * the colors and sets the slider to 0.
     */
    private void setEyeMode(int eye_mode){
        switch (eye_mode) {
            case 1:
                clearModeBg1();
                rel1_btn_mode1.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel1_btn_mode1.setTextColor(getResources().getColor(R.color.blue));
                eye_color_view.setVisibility(View.VISIBLE);
                eye_speed_view.setVisibility(View.GONE);
                setGrayColorBg1();
                // Reverse of the OK button's mapping: speed 7 gives |7 - 10| * 10 = 30, speed 10
                // gives 0 and speed 1 gives 90.
                eye_seekbar.setProgress((Math.abs(eye_speed - 10)) * 10);
                break;
            case 2:
                clearModeBg1();
                rel1_btn_mode2.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel1_btn_mode2.setTextColor(getResources().getColor(R.color.blue));
                eye_color_view.setVisibility(View.GONE);
                eye_speed_view.setVisibility(View.GONE);
                setEyeColor(eye_color);
                eye_seekbar.setProgress((Math.abs(eye_speed - 10)) * 10);
                break;
            case 3:
                clearModeBg1();
                rel1_btn_mode3.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel1_btn_mode3.setTextColor(getResources().getColor(R.color.blue));
                eye_color_view.setVisibility(View.GONE);
                eye_speed_view.setVisibility(View.VISIBLE);
                setEyeColor(eye_color);
                eye_seekbar.setProgress(0);
                break;
            default:
                clearModeBg1();
                rel1_btn_mode4.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel1_btn_mode4.setTextColor(getResources().getColor(R.color.blue));
                eye_color_view.setVisibility(View.VISIBLE);
                eye_speed_view.setVisibility(View.VISIBLE);
                setGrayColorBg1();
                eye_seekbar.setProgress(0);
                break;
        }
    }
    /**
     * Mouth version of setEyeMode. It has the same four cases but works on the rel2 buttons, the
     * mouth views and mouth_seekbar.
     */
    private void setMouthMode(int mouth_mode){
        switch (mouth_mode) {
            case 1:
                clearModeBg2();
                rel2_btn_mode1.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel2_btn_mode1.setTextColor(getResources().getColor(R.color.blue));
                mouth_color_view.setVisibility(View.VISIBLE);
                mouth_speed_view.setVisibility(View.GONE);
                setGrayColorBg2();
                mouth_seekbar.setProgress((Math.abs(mouth_speed - 10)) * 10);
                break;
            case 2:
                clearModeBg2();
                rel2_btn_mode2.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel2_btn_mode2.setTextColor(getResources().getColor(R.color.blue));
                mouth_color_view.setVisibility(View.GONE);
                mouth_speed_view.setVisibility(View.GONE);
                setMouthColor(mouth_color);
                mouth_seekbar.setProgress((Math.abs(mouth_speed - 10)) * 10);
                break;
            case 3:
                clearModeBg2();
                rel2_btn_mode3.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel2_btn_mode3.setTextColor(getResources().getColor(R.color.blue));
                mouth_color_view.setVisibility(View.GONE);
                mouth_speed_view.setVisibility(View.VISIBLE);
                setMouthColor(mouth_color);
                mouth_seekbar.setProgress(0);
                break;
            default:
                clearModeBg2();
                rel2_btn_mode4.setBackgroundResource(R.drawable.shape_set_light_blue);
                rel2_btn_mode4.setTextColor(getResources().getColor(R.color.blue));
                mouth_color_view.setVisibility(View.VISIBLE);
                mouth_speed_view.setVisibility(View.VISIBLE);
                setGrayColorBg2();
                mouth_seekbar.setProgress(0);
                break;
        }
    }
    /**
     * Clears the whole eye color row through clearColorBg1, which also paints the section labels
     * blue, then gives one button its selected drawable. Any value other than 1 to 6, including 0,
     * selects button 7.
     */
    private void setEyeColor(int eye_color){
        switch (eye_color) {
            case 1: // 眼灯：红色
                clearColorBg1();
                rel1_btn_color1.setBackgroundResource(R.drawable.me_btn_color_red_p3x);
                break;
            case 2: // 眼灯：绿色
                clearColorBg1();
                rel1_btn_color2.setBackgroundResource(R.drawable.me_btn_color_green_p3x);
                break;
            case 3: // 眼灯：蓝色
                clearColorBg1();
                rel1_btn_color3.setBackgroundResource(R.drawable.me_btn_color_blue_p3x);
                break;
            case 4: // 眼灯：黄色
                clearColorBg1();
                rel1_btn_color4.setBackgroundResource(R.drawable.me_btn_color_yellow_p3x);
                break;
            case 5: // 眼灯：紫色
                clearColorBg1();
                rel1_btn_color5.setBackgroundResource(R.drawable.me_btn_color_purple_p3x);
                break;
            case 6: // 眼灯：青色
                clearColorBg1();
                rel1_btn_color6.setBackgroundResource(R.drawable.me_btn_color_cyan_p3x);
                break;
            default: // 眼灯：白色
                clearColorBg1();
                rel1_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_p3x);
                break;
        }
    }
    /**
     * Mouth version of setEyeColor, using clearColorBg2 and the rel2 color buttons; values outside
     * 1 to 6 also select button 7.
     */
    private void setMouthColor(int mouth_color){
        switch (mouth_color) {
            case 1: // 胃灯：红色
                clearColorBg2();
                rel2_btn_color1.setBackgroundResource(R.drawable.me_btn_color_red_p3x);
                break;
            case 2: // 胃灯：绿色
                clearColorBg2();
                rel2_btn_color2.setBackgroundResource(R.drawable.me_btn_color_green_p3x);
                break;
            case 3: // 胃灯：蓝色
                clearColorBg2();
                rel2_btn_color3.setBackgroundResource(R.drawable.me_btn_color_blue_p3x);
                break;
            case 4: // 胃灯：黄色
                clearColorBg2();
                rel2_btn_color4.setBackgroundResource(R.drawable.me_btn_color_yellow_p3x);
                break;
            case 5: // 胃灯：紫色
                clearColorBg2();
                rel2_btn_color5.setBackgroundResource(R.drawable.me_btn_color_purple_p3x);
                break;
            case 6: // 胃灯：青色
                clearColorBg2();
                rel2_btn_color6.setBackgroundResource(R.drawable.me_btn_color_cyan_p3x);
                break;
            default: // 胃灯：白色
                clearColorBg2();
                rel2_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_p3x);
                break;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener keeps device replies from reaching this activity's views while it
        // is not in front.
        ConnectionManager.getInstance().setRecDataCallBackListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the add in onCreate, so the shared list doesn't keep a destroyed activity.
        CloseActivityClass.activityList.remove(this);
    }
    /**
     * Ends a pending request: hides the overlay, stops the ticker loop and zeroes the tick count.
     * Both the handler after two ticks and the reply listener call it.
     */
    private void reset(){
        rel_progerss.setVisibility(View.GONE);
        isRecording = false;
        mTime = 0;
    }
    /**
     * Gives all four eye mode buttons the unselected drawable and text color. setEyeMode calls it
     * before marking a single button.
     */
    private void clearModeBg1() {
        rel1_btn_mode1.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel1_btn_mode1.setTextColor(getResources().getColor(R.color.lightcolor));
        rel1_btn_mode2.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel1_btn_mode2.setTextColor(getResources().getColor(R.color.lightcolor));
        rel1_btn_mode3.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel1_btn_mode3.setTextColor(getResources().getColor(R.color.lightcolor));
        rel1_btn_mode4.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel1_btn_mode4.setTextColor(getResources().getColor(R.color.lightcolor));
    }

    /**
     * Gives all four mouth mode buttons the unselected drawable and text color, before
     * setMouthMode marks one.
     */
    private void clearModeBg2() {
        rel2_btn_mode1.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel2_btn_mode1.setTextColor(getResources().getColor(R.color.lightcolor));
        rel2_btn_mode2.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel2_btn_mode2.setTextColor(getResources().getColor(R.color.lightcolor));
        rel2_btn_mode3.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel2_btn_mode3.setTextColor(getResources().getColor(R.color.lightcolor));
        rel2_btn_mode4.setBackgroundResource(R.drawable.shape_set_sleep_white);
        rel2_btn_mode4.setTextColor(getResources().getColor(R.color.lightcolor));
    }

    /**
     * Paints the eye color and speed labels blue and gives each color button its own unselected
     * drawable. setEyeColor then marks one button.
     */
    private void clearColorBg1() {
        iv_color.setImageResource(R.color.blue);
        tv_color.setTextColor(getResources().getColor(R.color.blue));
        iv_color_right.setImageResource(R.color.blue);
        iv_speed.setImageResource(R.color.blue);
        tv_speed.setTextColor(getResources().getColor(R.color.blue));
        iv_speed_right.setImageResource(R.color.blue);
        rel1_btn_color1.setBackgroundResource(R.drawable.me_btn_color_red_n3x);
        rel1_btn_color2.setBackgroundResource(R.drawable.me_btn_color_green_n3x);
        rel1_btn_color3.setBackgroundResource(R.drawable.me_btn_color_blue_n3x);
        rel1_btn_color4.setBackgroundResource(R.drawable.me_btn_color_yellow_n3x);
        rel1_btn_color5.setBackgroundResource(R.drawable.me_btn_color_purple_n3x);
        rel1_btn_color6.setBackgroundResource(R.drawable.me_btn_color_cyan_n3x);
        rel1_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_n3x);
    }
    /**
     * Greys the eye labels and gives all seven color buttons the same grey drawable, so no color
     * looks selected. Eye modes 1 and 4 use it.
     */
    private void setGrayColorBg1() {
        iv_color.setImageResource(R.color.fontbg);
        tv_color.setTextColor(getResources().getColor(R.color.fontbg));
        iv_color_right.setImageResource(R.color.fontbg);
        iv_speed.setImageResource(R.color.fontbg);
        tv_speed.setTextColor(getResources().getColor(R.color.fontbg));
        iv_speed_right.setImageResource(R.color.fontbg);
        rel1_btn_color1.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color2.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color3.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color4.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color5.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color6.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel1_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
    }
    /**
     * Mouth version of clearColorBg1, used by setMouthColor before it marks one button.
     */
    private void clearColorBg2() {
        iv_color2.setImageResource(R.color.blue);
        tv_color2.setTextColor(getResources().getColor(R.color.blue));
        iv_color2_right.setImageResource(R.color.blue);
        iv_speed2.setImageResource(R.color.blue);
        tv_speed2.setTextColor(getResources().getColor(R.color.blue));
        iv_speed2_right.setImageResource(R.color.blue);
        rel2_btn_color1.setBackgroundResource(R.drawable.me_btn_color_red_n3x);
        rel2_btn_color2.setBackgroundResource(R.drawable.me_btn_color_green_n3x);
        rel2_btn_color3.setBackgroundResource(R.drawable.me_btn_color_blue_n3x);
        rel2_btn_color4.setBackgroundResource(R.drawable.me_btn_color_yellow_n3x);
        rel2_btn_color5.setBackgroundResource(R.drawable.me_btn_color_purple_n3x);
        rel2_btn_color6.setBackgroundResource(R.drawable.me_btn_color_cyan_n3x);
        rel2_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_n3x);
    }
    /**
     * Mouth version of setGrayColorBg1, used by mouth modes 1 and 4.
     */
    private void setGrayColorBg2(){
        iv_color2.setImageResource(R.color.fontbg);
        tv_color2.setTextColor(getResources().getColor(R.color.fontbg));
        iv_color2_right.setImageResource(R.color.fontbg);
        iv_speed2.setImageResource(R.color.fontbg);
        tv_speed2.setTextColor(getResources().getColor(R.color.fontbg));
        iv_speed2_right.setImageResource(R.color.fontbg);
        rel2_btn_color1.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color2.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color3.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color4.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color5.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color6.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
        rel2_btn_color7.setBackgroundResource(R.drawable.me_btn_color_white_ncopy3x);
    }
    /**
     * Listens for the end of the first half of a tab rotation. It posts SwapViews with the same
     * position to the container's queue, so the swap and the second half start after the current
     * callback returns.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;
        private DisplayNextView(int position) {
            mPosition = position;
        }
        public void onAnimationStart(Animation animation) {
        }
        public void onAnimationEnd(Animation animation) {

            mContainer.post(new SwapViews(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
    /**
     * Hides rl_layout02 as the inner rotation starts, and posts SwapViews2 to rl_layout02_lin when
     * it ends.
     */
    private final class DisplayNextView2 implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView2(int position) {
            mPosition = position;
        }

        public void onAnimationStart(Animation animation) {
            rl_layout02.setVisibility(View.GONE);
        }
        public void onAnimationEnd(Animation animation) {
            rl_layout02_lin.post(new SwapViews2(mPosition));
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
    /**
     * Second half of a tab switch: swaps which layout is visible and turns the container on from
     * 90 degrees. Position 0 shows rl_layout02 and turns to 180; any other value shows rl_layout01
     * and turns to 0.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position ;
        }
        @Override
        public void run() {
            // The pivot is worked out at run time from the container's current size, like the
            // first half.
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            RotateAnimation rotation;
            if (mPosition == 0) {
                rl_layout01.setVisibility(View.GONE);
                rl_layout02.setVisibility(View.VISIBLE);
                rotation = new RotateAnimation(90, 180, centerX, centerY, 550, false);

            }else {
                rl_layout02.setVisibility(View.GONE);
                rl_layout01.setVisibility(View.VISIBLE);
                rotation = new RotateAnimation(90, 0, centerX, centerY, 550, false);
            }
            // A decelerating 100 ms half after the accelerating first half. setFillAfter keeps the
            // final angle once the animation ends.
            rotation.setDuration(100);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mContainer.startAnimation(rotation);
        }
    }

    /**
     * Finishes the inner rotation by turning rl_layout02_lin from 90 to 180 degrees, with the same
     * timing as SwapViews.
     */
    private final class SwapViews2 implements Runnable {
        public SwapViews2(int position) {

        }
        @Override
        public void run() {
            final float centerX = rl_layout02_lin.getWidth() / 2.0f;
            final float centerY = rl_layout02_lin.getHeight() / 2.0f;
            RotateAnimation rotation;
            rotation = new RotateAnimation(90, 180, centerX, centerY, 550, false);
            rotation.setDuration(100);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            rl_layout02_lin.startAnimation(rotation);
        }
    }
    /**
     *
     * 旋转动画
     */
    private void applyRotation(int position, float start, float end) {
        // 计算中心点
        final float centerX = mContainer.getWidth() / 2.0f;
        // The pivot is the center of mContainer at the time of the call.
        final float centerY = mContainer.getHeight() / 2.0f;


        // First half of a tab switch: turns from start to end degrees over 100 ms with
        // acceleration. setFillAfter holds the end angle until the listener's SwapViews starts the
        // second half.
        RotateAnimation rotation = new RotateAnimation(start, end, centerX, centerY, 550, true);
        rotation.setDuration(100);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        mContainer.startAnimation(rotation);
    }
    /**
     * Inner version of applyRotation on rl_layout02_lin, called once from onCreate. Its
     * DisplayNextView2 listener hides rl_layout02 at the start, and SwapViews2 finishes the turn.
     */
    private void applyRotation2(int position, float start, float end) {
        // 计算中心点
        final float centerX = rl_layout02_lin.getWidth() / 2.0f;
        final float centerY = rl_layout02_lin.getHeight() / 2.0f;


        RotateAnimation rotation = new RotateAnimation(start, end, centerX, centerY, 550, true);
        rotation.setDuration(100);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView2(position));

        rl_layout02_lin.startAnimation(rotation);
    }


    /**
     * Left empty: the speed is read from the slider only when OK is pressed.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Snaps the released slider to the nearest multiple of ten. Halves round up and 85 or more
     * goes to 90, so 47 becomes 50, 44 becomes 40, 5 becomes 10 and 97 becomes 90. Keeping
     * progress at most 90 means the OK button's formula gives speeds from 1 to 10.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.mouth_seekbar:
                int mouth = mouth_seekbar.getProgress();
                if (mouth < 5){
                    mouth_seekbar.setProgress(0);
                }else  if (mouth < 15){
                    mouth_seekbar.setProgress(10);
                }else  if (mouth < 25){
                    mouth_seekbar.setProgress(20);
                }else  if (mouth < 35){
                    mouth_seekbar.setProgress(30);
                }else  if (mouth < 45){
                    mouth_seekbar.setProgress(40);
                }else  if (mouth < 55){
                    mouth_seekbar.setProgress(50);
                }else  if (mouth < 65){
                    mouth_seekbar.setProgress(60);
                }else  if (mouth < 75){
                    mouth_seekbar.setProgress(70);
                }else  if (mouth < 85){
                    mouth_seekbar.setProgress(80);
                }else {
                    mouth_seekbar.setProgress(90);
                }
                break;
            // Same snapping for the eye slider.
            case R.id.eye_seekbar:
                int eye = eye_seekbar.getProgress();
                if (eye < 5){
                    eye_seekbar.setProgress(0);
                }else if (eye < 15){
                    eye_seekbar.setProgress(10);
                }else if (eye < 25){
                    eye_seekbar.setProgress(20);
                }else  if (eye < 35){
                    eye_seekbar.setProgress(30);
                }else  if (eye < 45){
                    eye_seekbar.setProgress(40);
                }else  if (eye < 55){
                    eye_seekbar.setProgress(50);
                }else  if (eye < 65){
                    eye_seekbar.setProgress(60);
                }else  if (eye < 75){
                    eye_seekbar.setProgress(70);
                }else  if (eye < 85){
                    eye_seekbar.setProgress(80);
                }else {
                    eye_seekbar.setProgress(90);
                }
                break;
        }
    }
    /**
     * MSG_AUDIO_PREPARED starts the ticker thread after a send. MSG_VOICE_CHANGE is sent once per
     * 100 ms tick.
     */
    private final int MSG_AUDIO_PREPARED = 0x110;
    private final int MSG_VOICE_CHANGE = 0x111;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may change views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGE:
                    // First tick: mTime is 1 and nothing happens. Second tick: mTime is 2 and
                    // reset hides the overlay, about 200 ms after the send.
                    if (mTime >= 2){
                        reset();
                    }
                    break;
            }
        };
    };

    /**
     * The ticker's loop: while isRecording holds, it sleeps 100 ms, adds one to mTime and sends
     * MSG_VOICE_CHANGE. Because reset only clears the flag, the loop stops at its next check; the
     * pass in progress still adds one tick and sends one message.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime++;
                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}

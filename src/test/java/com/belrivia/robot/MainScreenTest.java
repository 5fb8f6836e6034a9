/*
 * Checks MainActivity. It connects to the robot saved last and shows a password or connection
 * error panel, or an add panel when none is saved. It also lets the user switch robots from a
 * list, sends volume levels, swaps four tab fragments and opens the side-menu screens.
 * Robots.reset runs before each test, and real view animations are on during the test and off
 * after it.
 */
package com.belrivia.robot;

import static com.belrivia.robot.Screens.*;
import static com.belrivia.support.Robots.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.widget.ListView;

import com.belrivia.activity.*;
import com.belrivia.net.CloseActivityClass;
import com.belrivia.support.Robots;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;
import com.tutk.IOTC.Robot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	static final String OTHER = "BELRIVIA000000000002";
	private MainActivity main;

	@Before
	public void setUp() {
		Robots.reset();
		ShadowView.setUseRealViewAnimations(true); // the connecting arrows' animation repeats forever
	}

	@After
	public void tearDown() {
		// Restores Robolectric's default for the tests that follow.
		ShadowView.setUseRealViewAnimations(false);
	}

	private void open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String status() {
		return text(view(main, R.id.main_home_connect_connect_status_tv));
	}

	private void connected() {
		// Polls the status text, since connecting happens off the test thread.
		Wait.until("connected", () -> status().equals("已连接"));
	}

	@Test
	public void connectsToLastRobotAndPickingAnotherMakesItLast() {
		Robot.add(OTHER, "secret", "127.0.0.1");
		save("甲", Robots.UID, Robots.PASSWORD);
		save("乙", OTHER, "wrong");
		open();
		// 乙, saved last, is shown and tried first; its wrong password brings up the password
		// panel.
		assertEquals("乙", text(view(main, R.id.main_device_name_tv)));
		Wait.until("password panel", () -> shown(view(main, R.id.layout_home_content_pass_error)));
		assertEquals("未连接", status());
		click(main, R.id.main_home_contont_pass_tv_xia);
		assertEquals(ResetPsswordActivity.class.getName(), started(main));

		click(main, R.id.main_layrel_device_name);
		ListView list = (ListView) view(main, R.id.main_home_content_listview);
		assertTrue(shown(view(main, R.id.main_home_content_rel_list)));
		assertEquals(2, list.getCount());
		// Picking 甲 hides the list, switches the name and connects with the right password.
		pick(list, 0);
		assertFalse(shown(view(main, R.id.main_home_content_rel_list)));
		assertEquals("甲", text(view(main, R.id.main_device_name_tv)));
		connected();
		assertFalse(shown(view(main, R.id.layout_home_content_conect_rel)));
		assertEquals(R.drawable.main_connect_statue_ok,
				shadowOf(view(main, R.id.main_home_content_iv_iscontent).getBackground()).getCreatedFromResId());
		// Picking a robot saves it again at the end of the list, which is how it becomes the last
		// one.
		assertEquals("甲 " + Robots.UID + " admin", saved().get(1));
	}

	@Test
	public void unknownRobotShowsConnectionErrorAndNoRobotTheAddPanel() {
		save("丙", "BELRIVIA000000000009", "admin");
		open();
		// An unregistered uid gives the connection error panel, not the password panel.
		Wait.until("connection error panel", () -> shown(view(main, R.id.layout_home_content_connect_error)));
		assertFalse(shown(view(main, R.id.layout_home_content_pass_error)));
		click(main, R.id.main_home_contont_connect_tv_xia);
		assertEquals(FailureActivity.class.getName(), started(main));

		// With no saved robot the add panel shows, and its link opens the configuration screen.
		db().deleteDevice("BELRIVIA000000000009");
		open();
		assertTrue(shown(view(main, R.id.layout_home_content_add)));
		assertEquals("未连接", status());
		click(main, R.id.main_home_content_add_tv2);
		assertEquals(ConfigurationActivity.class.getName(), started(main));
	}

	private List<Integer> levels() {
		List<Integer> levels = new ArrayList<Integer>();
		for (Robot.IOCtrl m : Robot.sent()) {
			if (m.type == 1664) {
				// The level is the int at offset 8 of each type-1664 message; sorting makes the
				// check independent of send order.
				levels.add(intAt(m.data, 8));
			}
		}
		Collections.sort(levels);
		return levels;
	}

	@Test
	public void volumeKeysSendTheLevelWithinItsRange() {
		save("甲", Robots.UID, Robots.PASSWORD);
		open();
		connected();
		click(main, R.id.layout_home_content_iv_volume);
		// Opening the volume panel first sends one 16-byte message of type 1792.
		assertEquals(16, Robots.sent(1792).data.length);
		assertTrue(shown(view(main, R.id.main_home_content_dialog_view)));
		for (int i = 0; i < 3; i++) {
			click(main, R.id.main_home_content_dialog_subtract);
		}
		for (int i = 0; i < 8; i++) {
			click(main, R.id.main_home_content_dialog_add);
		}
		Wait.until("nine levels", () -> count(1664) == 9);
		// Eleven presses send nine levels, in steps of 10 between 75 and 145. A start at 95 fits
		// this: 85 and 75 down, a third down sends nothing, then 85 up to 145, and an eighth up
		// sends nothing.
		assertEquals(List.of(75, 85, 85, 95, 105, 115, 125, 135, 145), levels());
	}

	private Class<?> tab(int id) {
		click(main, id);
		// The condition is met at once; the call is there for the pending work it lets run before
		// the fragments are read.
		Wait.until("the tab", () -> true);
		Class<?> shown = null;
		for (Fragment f : main.getFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				// Fails if more than one fragment is visible.
				assertEquals(null, shown);
				shown = f.getClass();
			}
		}
		return shown;
	}

	@Test
	public void tabsShowTheirFragments() {
		open();
		assertEquals(CallFragment.class, tab(R.id.call_layout));
		assertEquals(InteractFragment.class, tab(R.id.interact_layout));
		assertEquals(SettingFragment.class, tab(R.id.setting_layout));
		assertEquals(MusicFragment.class, tab(R.id.musics_layout));
		assertEquals(SettingFragment.class, tab(R.id.setting_layout));
		assertEquals(MusicFragment.class, tab(R.id.musics_layout));
		// Revisiting a tab reuses its fragment: six switches leave four fragments.
		assertEquals(4, main.getFragmentManager().getFragments().size());
	}

	@Test
	public void sideMenuOpensItsScreensAndExitClosesAll() {
		open();
		click(main, R.id.layout_home_content_head_iv);
		// Opening the menu hides the head icon.
		assertFalse(shown(view(main, R.id.layout_home_content_head_iv)));
		click(main, R.id.layout_home_menu_add_rel);
		assertEquals(ConfigurationActivity.class.getName(), started(main));
		click(main, R.id.layout_home_menu_delete_rel);
		assertEquals(DelDeviceActivity.class.getName(), started(main));
		click(main, R.id.layout_home_menu_about_rel);
		assertEquals(AboutActivity.class.getName(), started(main));
		// A second screen is open, so the exit can be seen closing every registered activity and
		// not only this one.
		ConfigurationActivity config = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		click(main, R.id.layout_home_menu_exit_rel);
		click(dialog(), R.id.mian_dialog_exit_btn_ok);
		assertTrue(main.isFinishing());
		assertTrue(config.isFinishing());
		assertTrue(CloseActivityClass.activityList.isEmpty());
	}
}

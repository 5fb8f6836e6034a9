/*
 * Robolectric tests of the settings tab's simpler screens: help pages, the head portrait picker,
 * the connection-failure hint and the about page. Each test reaches its screen through the Tab
 * helper, either by tapping an entry on MainActivity and building the started intent with
 * Tab.next, or directly with Tab.direct. closes ends each screen by tapping its back view and
 * requiring the activity to finish. The head tests write a real PNG into a TemporaryFolder and
 * hand it back as the result of the picker intent.
 */
package com.belrivia.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belrivia.activity.AboutActivity;
import com.belrivia.activity.FailureActivity;
import com.belrivia.activity.HeadPortraitActivity;
import com.belrivia.activity.HelpActivity;
import com.belrivia.activity.HelpConnectActivity;
import com.belrivia.activity.HelpInstallationActivity;
import com.belrivia.activity.HelpProblemActivity;
import com.belrivia.support.Wait;
import com.belrivia.yaer.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		// The portrait screen saves its picture under this path relative to the working directory,
		// outside the rule's folder, so it is deleted here.
		new File("mnt/sdcard/a/pSaved.jpg").delete();
	}

	private static void closes(Activity a, int back) {
		a.findViewById(back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpEntriesOpenTheirSection() {
		HelpActivity help = new Tab().open(R.id.setting_layrel_help, HelpActivity.class);
		// Section views by position; a help page must show only the one matching the entry tapped.
		int[] sections = { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6,
				R.id.layout7, R.id.layout8, R.id.layout9, R.id.layout10, R.id.layout11, R.id.layout12 };
		// For each page: its activity, its back view, how many sections it has and the help-screen
		// entries that open it. For example, help_connect_method2 (i = 1) must show layout2 and
		// hide layout1 and layout3.
		Object[][] entries = {
				{ HelpInstallationActivity.class, R.id.help_installation_layrel_top_back, 3, new int[] {
						R.id.help_Installation_method1, R.id.help_Installation_method2, R.id.help_Installation_method3 } },
				{ HelpConnectActivity.class, R.id.help_connect_layrel_top_back, 3, new int[] {
						R.id.help_connect_method1, R.id.help_connect_method2, R.id.help_connect_method3 } },
				{ HelpProblemActivity.class, R.id.help_problem_layrel_top_back, 12, new int[] {
						R.id.help_problem_answer1, R.id.help_problem_answer2, R.id.help_problem_answer3,
						R.id.help_problem_answer4, R.id.help_problem_answer5, R.id.help_problem_answer6,
						R.id.help_problem_answer7, R.id.help_problem_answer8, R.id.help_problem_answer9,
						R.id.help_problem_answer10, R.id.help_problem_answer11, R.id.help_problem_answer12 } } };
		for (Object[] kind : entries) {
			int[] items = (int[]) kind[3];
			for (int i = 0; i < items.length; i++) {
				help.findViewById(items[i]).performClick();
				@SuppressWarnings("unchecked")
				Activity page = Tab.next(help, (Class<? extends Activity>) kind[0]);
				// Only the first kind[2] sections are checked, so the three-section pages are
				// never asked about layout4 onward.
				for (int s = 0; s < (Integer) kind[2]; s++) {
					assertEquals(page + " section " + (s + 1), s == i ? View.VISIBLE : View.GONE,
							page.findViewById(sections[s]).getVisibility());
				}
				closes(page, (Integer) kind[1]);
			}
		}
		closes(help, R.id.help_layrel_top_back);
	}

	@Test
	public void chosenHeadShowsOnTabAndMenu() throws Exception {
		Tab tab = new Tab();
		ImageView head = tab.main.findViewById(R.id.layout_home_content_head_iv);
		ImageView menuHead = tab.main.findViewById(R.id.layout_home_menu_head_iv);
		// Before any choice the head shows the default big-head drawable.
		assertEquals(R.drawable.menu_img_bighead3x, shadowOf(head.getDrawable()).getCreatedFromResId());
		tab.main.findViewById(R.id.setting_layrel_preson_details).performClick();
		// Peeks instead of taking the intent, so it stays queued for Tab.next and can later carry
		// the result back to main.
		Intent opened = shadowOf(tab.main).peekNextStartedActivity();
		HeadPortraitActivity person = Tab.next(tab.main, HeadPortraitActivity.class);
		File picture = folder.newFile("head.png");
		// A 40 by 30 image; both heads are then expected to be 30 by 30, the shorter side.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		person.findViewById(R.id.head_portrait_iv).performClick();
		Intent pick = shadowOf(person).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers the file as the result of the GET_CONTENT intent, as a picker app would.
		shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		closes(person, R.id.head_portrait_layrel_top_back);
		// Forwards the result code the portrait screen set to main's pending request, then idles
		// so main can redraw both heads.
		shadowOf(tab.main).receiveResult(opened, shadowOf(person).getResultCode(), null);
		Tab.idle();
		for (ImageView shown : new ImageView[] { head, menuHead }) {
			Bitmap b = ((BitmapDrawable) shown.getDrawable()).getBitmap();
			assertEquals(30, b.getWidth());
			assertEquals(30, b.getHeight());
		}
	}

	@Test
	public void bigPhotoIsReadScaledToTheHead() throws Exception {
		HeadPortraitActivity person = Tab.direct(HeadPortraitActivity.class);
		File picture = folder.newFile("photo.png");
		// Large enough that the saved file must be scaled down. Its shorter side must lie between
		// the head view's width and twice it, so a head of 200 allows 200 to 399.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", picture);
		person.findViewById(R.id.head_portrait_iv).performClick();
		Intent pick = shadowOf(person).getNextStartedActivity();
		shadowOf(person).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		int head = person.findViewById(R.id.head_portrait_iv).getLayoutParams().width;
		Bitmap saved = BitmapFactory.decodeFile("mnt/sdcard/a/pSaved.jpg");
		int side = Math.min(saved.getWidth(), saved.getHeight());
		assertTrue(side + " for a head of " + head, side >= head && side < 2 * head);
	}

	@Test
	public void failureHintAndAboutOpenAndClose() {
		// With this uid the test waits for the connection-error hint rather than a connection.
		Tab tab = new Tab("BELRIVIA000000000009");
		View hint = tab.main.findViewById(R.id.layout_home_content_connect_error);
		Wait.until("the failure hint", () -> hint.getVisibility() == View.VISIBLE);
		tab.main.findViewById(R.id.main_home_contont_connect_tv_xia).performClick();
		closes(Tab.next(tab.main, FailureActivity.class), R.id.failure_layrel_top_back);
		tab.main.findViewById(R.id.layout_home_menu_about_rel).performClick();
		AboutActivity about = Tab.next(tab.main, AboutActivity.class);
		// Only the prefix is checked; whatever follows the about_version string is not compared.
		assertTrue(Tab.text(about, R.id.about_tv_version).startsWith(about.getString(R.string.about_version)));
		closes(about, R.id.about_layrel_top_back);
	}
}

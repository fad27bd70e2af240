/*
 * Robolectric run with native graphics that starts the app and waits until Home's list holds at
 * least one data row. It then prints the title, the tab labels and each data row's text, and saves
 * window screenshots before and after the title bar's right button is clicked. texts flattens a
 * view tree into one line, and shoot renders the decor view into a PNG file.
 */
package com.tortemex.wst;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.wst.activity.R;
import com.tortemex.wst.activity.TabMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the backend stand-in, launches the app from its launcher
 * intent, waits out the splash, prints what Home shows and writes target/home.png, then opens the
 * search screen from the title bar and writes target/search.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	/**
	 * Recursively joins the non-blank text of visible children with " | ". A TextView returns its
	 * own text untrimmed, so a layout holding TextViews "A" and " B " yields "A | B". The root's
	 * own visibility is not checked.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View child = ((ViewGroup) v).getChildAt(i);
				String t = texts(child).trim();
				if (child.getVisibility() == View.VISIBLE && t.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return sb.toString();
	}

	@Test
	public void start() throws Exception {
		TabMainActivity main = startApp();
		final ListView list = ((android.app.ListActivity) embedded(main, "home")).getListView();
		// The count must exceed the header and footer views together, so at least one data row has
		// been filled in.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		System.out.println("Title: " + main.title_txt.getText());
		System.out.println("Tabs: " + texts((View) main.findViewById(R.id.main_navigation_home_tab_new).getParent()));
		// Only positions between the headers and the footers are printed, each as one indented
		// line.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
		}
		shoot(main, "target/home.png");
		main.right_btn.performClick();
		shoot(main, "target/search.png");
	}

	private static void shoot(TabMainActivity main, String name) throws Exception {
		View decor = main.getWindow().getDecorView();
		// Measuring and laying out at exactly 480x800 gives the view the same size as the bitmap
		// it is drawn into.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File out = new File(name);
		// Creates target/ when it is absent; the relative path resolves against the working
		// directory.
		out.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(out);
		// PNG is lossless, so the quality value of 100 has no effect on the output.
		shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}
}

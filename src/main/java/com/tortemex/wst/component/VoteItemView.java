package com.tortemex.wst.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class VoteItemView extends View
{

	// whether the colored progress bar is drawn
	private boolean isPaint = false;

	// textSize, voteTitle
	private int textSize = 20;    // Font size

	private int paddingTop = 3; // padding
	private int paddingBottom = 20; // padding
	private int paddingWidth = 200; // padding, and is the right end of the progress bar

	private int textWidth;  // string width
	private int voteStyleWidth;  // The width of the current progress bar

	private String voteTitle;  // vote title at the left
	private int voteTicketCount;  // The number of votes

	private double votePoint = 0.0;  // The percent of votes

	private int paintColor = Color.WHITE; // color of progress bar

	private Paint paint;

	public VoteItemView(Context context, String subject, int count, double point, int color)
	{
		super(context);
		voteTitle = subject;
		voteTicketCount = count;
		paintColor = color;
		votePoint = point;

		paint = new Paint();

		paint.setAntiAlias(true); // Smooth drawing

		// Measured at the paint's default size, before setTextSize; a title at least as wide as
		// the three-character sample keeps two characters plus "..".
		if (paint.measureText(voteTitle) >= paint.measureText("字符串"))
			voteTitle = voteTitle.substring(0, 2) + "..";

		paint.setTextSize(textSize);

		// Measured from a fixed sample, so the bar starts at the same x in every row whatever the
		// title.
		textWidth = (int) paint.measureText("字符..");  // width of a shortened title

		// Bar length scales with votePoint; with paddingWidth 200, textWidth 50 and a point of
		// 0.5, round(0.5 * 146) = 73.
		voteStyleWidth = (int) Math.round(votePoint * (paddingWidth - textWidth - 4));

		if (voteStyleWidth > 0)
		{
			// Converts the length into the bar's right x, so 73 becomes 125; the cap keeps the bar
			// inside the white track.
			if (voteStyleWidth >= paddingWidth - 2)
				voteStyleWidth = paddingWidth - 2;
			else
				voteStyleWidth += textWidth + 2;

			isPaint = true;
		}
		else
			isPaint = false;
	}

	/**
	 * Does not rescale the bar or redraw; drawChanged does both.
	 */
	public void setPadding(int top, int bottom, int width)
	{
		paddingTop = top;
		paddingBottom = bottom;
		paddingWidth = width;
	}

	public void drawChanged(int count, double point)
	{
		voteTicketCount = count;
		votePoint = point;
		voteStyleWidth = (int) Math.round(votePoint * (paddingWidth - textWidth - 4));

		if (voteStyleWidth > 0)
		{
			if (voteStyleWidth >= paddingWidth - 2)
				voteStyleWidth = paddingWidth - 2;
			else
				voteStyleWidth += textWidth + 2;

			isPaint = true;
		}
		else
			isPaint = false;

		postInvalidate();
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawColor(Color.parseColor("#FEFEFE"));

		// string
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		canvas.drawText(voteTitle, 0, paddingBottom - 2, paint);

		// background
		paint.setColor(Color.parseColor("#F0F0F0"));
		canvas.drawRect(textWidth + 2, paddingTop, paddingWidth, paddingBottom, paint);

		paint.setColor(Color.WHITE);
		canvas.drawRect(textWidth + 4, paddingTop + 2, paddingWidth - 2, paddingBottom - 2, paint);

		// Color progress bar
		if (isPaint)
		{
			paint.setColor(paintColor);
			canvas.drawRect(textWidth + 4, paddingTop + 2, voteStyleWidth, paddingBottom - 2, paint);
		}

		// The number of votes
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		canvas.drawText(voteTicketCount + "", paddingWidth + 5, paddingBottom - 2, paint);

		// Percentage
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		// Values from 1 up to below 2 all read 100%; otherwise 0.456 shows as "(46%)".
		if ((int) votePoint == 1)
			canvas.drawText("(" + (int) Math.round(votePoint) * 100 + "%)", paddingWidth + 20, paddingBottom - 2, paint);
		else
			canvas.drawText("(" + (int) Math.round(votePoint * 100) + "%)", paddingWidth + 20, paddingBottom - 2, paint);
	}
}

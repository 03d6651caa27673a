/*
 * Draws a step chart with a y axis of ten dashed grid lines scaled to the largest value, an x axis
 * laid out by setExtent, and the data points joined by a line over a translucent filled area.
 * setExtent fixes the x positions and labels. setDatas supplies the points and the maximum, which
 * sets the y scale, and triggers a redraw. onDraw returns before drawing anything while the extent
 * or scale is zero or the data list is null. Each WalkModel is placed by its point field on the x
 * scale and by its step field on the y scale, and the point equal to the maximum gets a larger
 * marker and a value bubble.
 */
package com.ixvera.launchersub.app.health;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.util.ImageUtil;

import java.util.Calendar;
import java.util.List;

/**
 * mMargin is the left and top inset. mVerWidth is the x of the plot's right edge and mHorHeight
 * the y of the x axis, so points span mMargin to mVerWidth across and mMargin to mHorHeight down.
 * mHightPoint keeps the raw maximum step count.
 */
public class WalkView extends View {
	// 坐标原点 纵坐标向上增加，横坐标往往右延伸
	private int mWidth, mHeight, mVerWidth, mHorHeight, mMargin, mOneDp,
			mMarginRight, mBmpLenght, mHightPoint;
	private PathEffect mEffects;
	private Paint mPaint;

	private String typeStr = "";
	private Path mPath, mAreaPath;

	private List<WalkModel> mDatas;

	private Bitmap mCircleBmp, mSelCircleBmp, mHightBmp;
	private int mSelBmpLenght;

	public WalkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.WalkView);
		// Styled attributes seed the grid step and the point count. The one-argument constructor
		// leaves both at zero, so onDraw returns early until setDatas and setExtent have run.
		mAltitude = array.getInt(0, 0);
		mExtent = array.getInt(1, 0);
		array.recycle();
		init(context);
	}

	public WalkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public WalkView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
		int textSize = (int) getResources().getDimension(R.dimen.text_size_14);
		mPaint.setTextSize(textSize);
		mMargin = ImageUtil.dip2px(getContext(), 36);
		mMarginRight = ImageUtil.dip2px(getContext(), 18);
		mOneDp = (int) getResources().getDimension(R.dimen.one_dp);
		mEffects = new DashPathEffect(new float[] { 8, 3, 8, 3 }, 1);

		mPath = new Path();

		mCircleBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.walk_it_out_selected_a);
		mSelCircleBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.walk_it_out_selected);
		mHightBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.walk_it_out_selected_b);
		mCircleBmp = ImageUtil.resizeImage(mCircleBmp, 15 * mOneDp, 15
				* mOneDp);
		mSelCircleBmp = ImageUtil.resizeImage(mSelCircleBmp, 18 * mOneDp,
				18 * mOneDp);
		// Half of each marker's width, used as the half-size of the square that marker is drawn
		// into.
		mBmpLenght = mCircleBmp.getWidth() / 2;
		mSelBmpLenght = mSelCircleBmp.getWidth() / 2;
		mLastPoint = new Point();

		// 圆圈显示
		mDst = new Rect();
		mAreaPath = new Path();
	}

	/**
	 * mAltitude is the value between two grid lines, so the top line reads mAltitude * 10. mExtent
	 * is the number of x positions and mStartExtent the value at the first one.
	 */
	private int mAltitude, mExtent, mStartExtent;

	/** 设置纵坐标高度 */
	public void setAltitude(int altitude) {
		mHightPoint = altitude;
		if (1000 < altitude) {
			// For 1234: 1234 % 1000 > 0, so 2234 / 1000 * 1000 / 10 = 200, and the top grid line
			// reads 2000. For 501 to 1000 the value is 100, and otherwise 50.
			if(altitude % 1000 > 0)altitude+=1000;
			mAltitude = altitude / 1000 * 1000 / 10;
		} else if (500 < altitude) {
			mAltitude = 100;
		} else {
			mAltitude = 50;
		}
		// 计算最高值水平宽度
		int textLenght = (int) (mPaint.measureText(String.valueOf(mHightPoint)));
		// The bubble bitmap is widened to the maximum's text width plus 10 dp, keeping its height,
		// so the value drawn on it in onDraw fits.
		mHightBmp = ImageUtil.resizeImage(mHightBmp, textLenght + mOneDp * 10,
				mHightBmp.getHeight());
	}

	/** 设置显示数据 */
	public void setDatas(List<WalkModel> datas, int maxStep) {
		mDatas = datas;
		setAltitude(maxStep);
		invalidate();
	}

	private int mInterval; // 横坐标间隔 周 月 日
	private Calendar mCalendar;

	/**
	 * 设置横坐标值
	 * 
	 * @param extent
	 *            点数个数
	 * @param startExtent
	 *            起始值
	 * @param interval
	 *            间隔 (1 周)(5 月)(2 日)
	 */
	public void setExtent(int extent, int startExtent, int interval) {
		mExtent = extent;
		mStartExtent = startExtent;
		mInterval = interval;
		// The unit label after the x axis follows from the layout. 13 points means hours, 12 means
		// months, any interval above 1 means days, and 7 points at interval 1 means weekdays. The
		// weekday case also sets the calendar six days back so that the last label is today.
		if (extent == 13) {
			typeStr = "时";
		} else if (extent == 12) {
			typeStr = "月";
		} else if (interval > 1) {
			typeStr = "日";
		} else if (extent == 7) {
			typeStr = "周";
			mCalendar = Calendar.getInstance();
			mCalendar.add(Calendar.DAY_OF_YEAR, -6);
		}
	}

	private Point mLastPoint;
	private Rect mDst;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mExtent <= 0 || mAltitude <= 0 || mDatas == null) {
			return;
		}
		// Sizes are read on the first draw that has a nonzero width and height, and kept after
		// that.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
			mVerWidth = mWidth - mMargin;
			mHorHeight = mHeight - mMargin;
		}
		int preAltitude, tempPreAti, curLenght, curHeight;
		float preExtent;

		mAreaPath.reset();
		mLastPoint.set(0, 0);

		mPaint.setColor(0xFFFCA393);
		mPaint.setStrokeWidth(1.2f);
		canvas.drawLine(mMargin, mMargin, mMargin, mHorHeight, mPaint);
		canvas.drawLine(mMargin, mHorHeight, mVerWidth + mMarginRight,
				mHorHeight, mPaint);

		mPaint.setColor(0xFF9CABB3);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setPathEffect(mEffects);

		// The plot height is split into ten bands. For example, with 400 px between mMargin and
		// mHorHeight each band is 40 px, and the label on line i reads mAltitude * i.
		preAltitude = (mHorHeight - mMargin) / 10;
		for (int i = 1; i < 11; i++) {
			mPath.moveTo(mMargin, mHorHeight - i * preAltitude);
			mPath.lineTo(mVerWidth + mMarginRight, mHorHeight - i
					* preAltitude);
			canvas.drawPath(mPath, mPaint);
		}
		mPaint.setPathEffect(null);
		mPaint.setColor(0xFF565656);
		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int verTextWith = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
		for (int i = 1; i < 11; i++) {
			canvas.drawText(String.valueOf(mAltitude * i), 0, mHorHeight - i
					* preAltitude + verTextWith / 2 - mOneDp * 2, mPaint);
		}
		canvas.drawText("步数", mOneDp * 4, mMargin - verTextWith, mPaint);

		// Horizontal gap between neighbouring x positions, so position 0 sits on the y axis and
		// the last position at mVerWidth.
		preExtent = (mVerWidth - mMargin) / (float) (mExtent - 1);

		for (int i = 0; i < mExtent; i++) {
			// Label i reads start + interval * i, so the month view (start 1, interval 5) gives 1,
			// 6, 11, ..., 31. In the week view swapWeek replaces it with a weekday.
			String textExtent = String.valueOf(mInterval * i + mStartExtent);
			if ("周".equals(typeStr)) {
				textExtent = swapWeek(textExtent);
			}
			float textWidth = mPaint.measureText(textExtent) / 2;
			canvas.drawText(textExtent, mMargin + i * preExtent - textWidth,
					mHeight - verTextWith + mOneDp * 3,
					mPaint);
		}

		canvas.drawText(typeStr, mVerWidth + mOneDp * 20, mHeight - verTextWith
				+ mOneDp * 3, mPaint);

		// An empty list still gets axes and labels, but no points.
		if (mDatas == null || mDatas.isEmpty()) {
			return;
		}

		WalkModel walk;

		for (int i = 0; i < mDatas.size(); i++) {
			walk = mDatas.get(i);
			// x maps a point's value back onto the label scale: in the day view (start 0, interval
			// 2), hour 8 lands 4 gaps along, under label 8. y scales steps against mAltitude * 10:
			// with mAltitude 200 the top is 2000, so 1000 steps sit halfway up the plot.
			tempPreAti = walk.point - mStartExtent;
			curLenght = (int) (mMargin + (tempPreAti * preExtent)
					/ (float) mInterval);
			curHeight = mHorHeight
					- (int) ((mHorHeight - mMargin) * ((float) walk.step / (mAltitude * 10)));
			// 分隔线
			mPaint.setStrokeWidth(1);
			mPaint.setColor(0xFFFCA393);
			canvas.drawLine(curLenght, mHorHeight, curLenght, curHeight,
					mPaint);

			mPaint.setColor(0xFFFF4B2B);
			mPaint.setStrokeWidth(3);

			// A zero x marks the first point, since any point at or after the start lies at x of
			// at least mMargin. In that case the area path is opened on the axis instead of
			// drawing a segment.
			if (mLastPoint.x != 0) {
				canvas.drawLine(mLastPoint.x, mLastPoint.y, curLenght,
						curHeight, mPaint);
			} else {
				mAreaPath.moveTo(curLenght, mHorHeight);
			}
			mAreaPath.lineTo(curLenght, curHeight);
			mLastPoint.x = curLenght;
			mLastPoint.y = curHeight;

			canvas.drawCircle(curLenght, mHorHeight, 5, mPaint);

			// The last point drops the area back to the axis and closes it, so the fill runs from
			// the first point's baseline to the last.
			if (i + 1 == mDatas.size()) {
				// 添加底线
				mAreaPath.lineTo(curLenght, mHorHeight);
				mAreaPath.close();
			}
		}

		mPaint.setColor(0x19FD7860);
		canvas.drawPath(mAreaPath, mPaint);

		// Markers are drawn in a second pass so they sit on top of the line and the fill. White is
		// also the colour of the bubble text.
		mPaint.setColor(0xFFFFFFFF);

		for (int i = 0; i < mDatas.size(); i++) {
			walk = mDatas.get(i);
			tempPreAti = walk.point - mStartExtent;
			curLenght = (int) (mMargin + (tempPreAti * preExtent)
					/ (float) mInterval);
			curHeight = mHorHeight
					- (int) ((mHorHeight - mMargin) * ((float) walk.step / (mAltitude * 10)));
			// 计步点
			if (mHightPoint == walk.step) {
				mDst.set(curLenght - mSelBmpLenght, curHeight
						- mSelBmpLenght, curLenght + mSelBmpLenght,
						curHeight + mSelBmpLenght);
				canvas.drawBitmap(mSelCircleBmp, null, mDst, mPaint);

				mDst.set(curLenght - mHightBmp.getWidth() / 2, curHeight
						- mHightBmp.getHeight() - mOneDp * 8, curLenght
						+ mHightBmp.getWidth() / 2, curHeight - mOneDp * 8);
				canvas.drawBitmap(mHightBmp, null, mDst, mPaint);

				canvas.drawText(String.valueOf(mHightPoint), curLenght
						- mHightBmp.getWidth() / 2 + mOneDp * 5, curHeight
						- mHightBmp.getHeight() / 2 - mOneDp * 5, mPaint);
				continue;
			}
			mDst.set(curLenght - mBmpLenght, curHeight - mBmpLenght,
					curLenght + mBmpLenght, curHeight + mBmpLenght);
			canvas.drawBitmap(mCircleBmp, null, mDst, mPaint);
		}

	}

	private String swapWeek(String textExtent) {
		// Reads the calendar's weekday, then moves the calendar one day on. Each draw makes
		// mExtent such calls, 7 in the week view, so the calendar lands on the same weekday again
		// and the labels repeat unchanged on every redraw.
		int tempExtent = mCalendar.get(Calendar.DAY_OF_WEEK);
		mCalendar.add(Calendar.DAY_OF_YEAR, 1);
		switch (tempExtent) {
		case 1:
			textExtent = "日";
			break;
		case 2:
			textExtent = "一";
			break;
		case 3:
			textExtent = "二";
			break;
		case 4:
			textExtent = "三";
			break;
		case 5:
			textExtent = "四";
			break;
		case 6:
			textExtent = "五";
			break;
		case 7:
			textExtent = "六";
			break;
		}
		return textExtent;
	}

}

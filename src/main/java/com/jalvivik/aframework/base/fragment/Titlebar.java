/*
 * Custom title bar view built on RelativeLayout: a left and a right LinearLayout container are
 * pinned to the parent's edges and centered vertically, and a title TextView sits in the center.
 * The constructor first copies the styled XML attributes into fields, then builds the views from
 * those fields. Each side container holds at most one child, either a TextView or an ImageView,
 * and the public setters swap one for the other by removing the old child and clearing its field.
 * Clicks are handled on the whole containers and forwarded to a single OnButtonClickListener.
 */
package com.jalvivik.aframework.base.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivik.aframework.R;

public class Titlebar extends RelativeLayout {
	
	/**
	 * 左边按钮文字，左边按钮文字大小，左边按钮文字颜色，左边按钮图片
	 */
	private String mLeftButtonText;
	private float  mLeftButtonTextSize;
	private int    mLeftButtonTextColor;
	private Drawable mLeftButtonImage;
	
	/**
	 * Kept for building child views after construction; it is set before init runs because init
	 * reads attributes through it.
	 */
	private Context mContext;
	/**
	 * 标题按钮文字，标题按钮文字大小，标题按钮文字颜色，
	 */
	private String mTitleButtonText;
	private float  mTitleButtonTextSize;
	private int    mTitleButtonTextColor;
	
	/**
	 * 右边按钮文字，右边按钮文字大小，右边按钮文字颜色，右边按钮图片
	 */
	private String mRightButtonText;
	private float  mRightButtonTextSize;
	private int    mRightButtonTextColor;
	private Drawable mRightButtonImage;
	
	/**
	 * 左边文字按钮，标题按钮， 右边文字按钮，
	 */
    private TextView mLeftTextView;
    private TextView mTitleTextView;
    private TextView mRightTextView;
    
    /**
     * 左边图片按钮， 右边图片按钮
     */
	private ImageView mLeftButton;
	private ImageView mRightButton;
	
	/**
	 * Stays null until setOnButtonClickListener receives a listener; until then the containers
	 * have no click handlers.
	 */
	private OnButtonClickListener mlistener = null;

	public Titlebar(Context context) {
		this(context, null);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init must run before initView, because initView decides which children to create from the
	 * fields that init fills.
	 */
	public Titlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(attrs);
		initView();
	}
	
	/**
	 * 从布局文件中初始化Titlebar默认的布局属性
	 * @param attrs
	 */
	private void init(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.Titlebar);
		// The sizes are kept in sp, as TextView.setTextSize takes them; getDimension gives pixels.
		float sp = getResources().getDisplayMetrics().scaledDensity;
		mLeftButtonText = a.getString(R.styleable.Titlebar_leftButtonText);
		mLeftButtonTextColor = a.getColor(R.styleable.Titlebar_leftButtonTextColor, 0xffffffff);
		// Example: with scaledDensity 3 and leftButtonTextSize="18sp", getDimension returns 54 px
		// and dividing gives 18 again; with no attribute the default 16 * 3 = 48 px becomes 16.
		// Colors default to opaque white, and text fields stay null when their attribute is
		// absent.
		mLeftButtonTextSize = a.getDimension(R.styleable.Titlebar_leftButtonTextSize, 16 * sp) / sp;
		mLeftButtonImage = a.getDrawable(R.styleable.Titlebar_leftButtonImage);
		
		mTitleButtonText = a.getString(R.styleable.Titlebar_titleText);
		mTitleButtonTextColor = a.getColor(R.styleable.Titlebar_titleColor, 0xffffffff);
		mTitleButtonTextSize = a.getDimension(R.styleable.Titlebar_titleSize, 20 * sp) / sp;
		
		mRightButtonText = a.getString(R.styleable.Titlebar_rightButtonText);
		mRightButtonTextColor = a.getColor(R.styleable.Titlebar_rightButtonTextColor, 0xffffffff);
		mRightButtonTextSize = a.getDimension(R.styleable.Titlebar_rightButtonTextSize, 16 * sp) / sp;
		mRightButtonImage = a.getDrawable(R.styleable.Titlebar_rightButtonImage);
		// The TypedArray is handed back here, so every attribute has to be read into a field
		// before this line.
		a.recycle();
	}
	
	/**
	 * 根据Titlebar布局属性进行不同的布局方式
	 */
	private void initView() {
       
		/**
		 * 默认布局包括左边的按钮，中间的标题栏，右边的按钮
		 */
		mLeftLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams leftLayoutParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		leftLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mLeftLayout, leftLayoutParam);
		// Padding is in raw pixels, 30 on each side, and since clicks go to the container it also
		// widens the tap area around the child.
		mLeftLayout.setPadding(30, 0, 30, 0);
		mRightLayout = new LinearLayout(mContext);
		RelativeLayout.LayoutParams rightLayoutParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(mRightLayout, rightLayoutParam);	
		mRightLayout.setPadding(30, 0, 30, 0);
		//最简单的方式就是通过不同的布局属性进行不同的布局，即如果有设置文字则直接显示对应按钮
		if(mLeftButtonText != null & mLeftButtonImage == null) {
			addLeftText();
			addLeftTextValue();
		} else if(mLeftButtonImage != null){
			addLeftImage();
			mLeftButton.setImageDrawable(mLeftButtonImage);
		}
		// The title view is always there, empty without a title text, so setTitleText can show one.
		mTitleTextView = new TextView(mContext);
		mTitleTextView.setText(mTitleButtonText);
		mTitleTextView.setTextColor(mTitleButtonTextColor);
		mTitleTextView.setTextSize(mTitleButtonTextSize);
		RelativeLayout.LayoutParams titleTextViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTitleTextView, titleTextViewParams);
		if(mRightButtonText != null & mRightButtonImage == null) {
			addRightText();
			addRightTextValue();
		} else if(mRightButtonImage != null) {
			addRightImage();
			mRightButton.setImageDrawable(mRightButtonImage);
		}
		
       // Desc: 默认隐藏右边按钮
		setRightVisibility(View.GONE);
	}
	
	private void addLeftText() {
		mLeftTextView = new TextView(mContext);
		RelativeLayout.LayoutParams leftTextViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		leftTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLeftLayout.addView(mLeftTextView, leftTextViewParams);
	}
	
	/**
	 * Copies the stored text, color and size onto mLeftTextView, so addLeftText must have created
	 * that view first; the size is in sp because setTextSize(float) uses that unit.
	 */
	private void addLeftTextValue() {
		mLeftTextView.setText(mLeftButtonText);
		mLeftTextView.setTextColor(mLeftButtonTextColor);
		mLeftTextView.setTextSize(mLeftButtonTextSize);
	}
	
	/**
	 * Clearing the field is what lets the setters later detect that a text view has to be rebuilt.
	 */
	private void removeLeftText() {
		if(mLeftTextView != null) {
			mLeftLayout.removeView(mLeftTextView);
			mLeftTextView = null;
		}  
	}

	private void addLeftImage() {
		RelativeLayout.LayoutParams leftImageViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		leftImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mLeftButton = new ImageView(mContext);
		mLeftLayout.addView(mLeftButton, leftImageViewParams);
	}
	
	private void removeLeftImage() {
		if(mLeftButton != null) {
			mLeftLayout.removeView(mLeftButton);
			mLeftButton = null;
		}  
	}
	
	private void addRightText() {
		mRightTextView = new TextView(mContext);
		RelativeLayout.LayoutParams rightTextViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightTextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mRightLayout.addView(mRightTextView, rightTextViewParams);
	}
	
	private void addRightTextValue() {
		mRightTextView.setText(mRightButtonText);
		mRightTextView.setTextColor(mRightButtonTextColor);
		mRightTextView.setTextSize(mRightButtonTextSize);
	}
	
	private void removeRightText() {
		if(mRightTextView != null) {
			mRightLayout.removeView(mRightTextView);
			mRightTextView = null;
		}  
	}

	private void addRightImage() {
		RelativeLayout.LayoutParams rightImageViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rightImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightImageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		mRightButton = new ImageView(mContext);
		mRightLayout.addView(mRightButton, rightImageViewParams);
	}
	
	private void removeRightImage() {
		if(mRightButton != null) {
			mRightLayout.removeView(mRightButton);
			mRightButton = null;
		}  
	}
	
	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mlistener = listener;
		if(mlistener != null) {
			// The handler reads mlistener at click time, so a later call with another listener
			// takes effect without new handlers; clicks on a GONE container are not forwarded.
			mLeftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mLeftLayout.getVisibility() != View.GONE) {
						mlistener.onLeftClick();	
					}
				}

			});
			mRightLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(mRightLayout.getVisibility() != View.GONE) {
						mlistener.onRightClick();
					}
				}	
			});
		}
	}
	
	//Desc：左边的按钮容器的属性
	public void setLeftVisibility(int visibility) {
		mLeftLayout.setVisibility(visibility);
	}
	
	/**
	 * 设置左边的文字按钮
	 */
	public void setLeftText(String text, float textSize, int textColor) {
		if(text != null) {
			mLeftButtonText = text;
		}
		if(textSize > 0) {
			mLeftButtonTextSize = textSize;
		}
		if(textColor != 0) {
			mLeftButtonTextColor = textColor;
		}
		if(mLeftTextView == null) {
			int visibility = View.VISIBLE;
			if(mLeftButton != null) {
				visibility = mLeftButton.getVisibility();
				removeLeftImage();
			}
			addLeftText();
			mLeftTextView.setVisibility(visibility);
		}
		addLeftTextValue();
	}
	
	/**
	 * Replaces a text child with a fresh, visible image view if needed; unlike
	 * setLeftImageDrawable, it leaves mLeftButtonImage unchanged.
	 */
	public void setLeftImageResource(int resId) {
		if(mLeftButton == null) {
			removeLeftText();
			addLeftImage();
		}
		mLeftButton.setImageResource(resId);
	}
	
	public void setLeftImageDrawable(Drawable drawable) {
		// A null drawable is rejected before any view is touched.
		if(drawable == null) {
			throw new IllegalArgumentException("Drawable can't be null");
		} else {
			mLeftButtonImage = drawable;
			if(mLeftButton == null) {
				removeLeftText();
				addLeftImage();
			}
		}
		mLeftButton.setImageDrawable(drawable);
	}
	
	public void setTitleVisibility(int visibility) {
		if(mTitleTextView != null) {
			mTitleTextView.setVisibility(visibility);
		}
	}
	
	/**
	 * Applies changes straight to the view without updating the mTitleButton fields, with the same
	 * keep-current rules as setLeftText for null text, non-positive size and zero color.
	 */
	public void setTitleText(String text, float textSize, int textColor) {
		if(mTitleTextView != null) {
			if(text != null) {
				mTitleTextView.setText(text);
			}
			if(textSize > 0) {
				mTitleTextView.setTextSize(textSize);
			}
			if(textColor != 0) {
				mTitleTextView.setTextColor(textColor);
			}
		}
	}
	
	/**
	 * Controls the whole right container, whatever child it holds, and through the GONE check also
	 * decides whether onRightClick is forwarded.
	 */
	public void setRightVisibility(int visibility) {	
		mRightLayout.setVisibility(visibility);
	}

	public void setRightText(String text, float textSize, int textColor) {
		if(text != null) {
			mRightButtonText = text;
		}
		if(textSize > 0) {
			mRightButtonTextSize = textSize;
		}
		if(textColor != 0) {
			mRightButtonTextColor = textColor;
		}
		// Mirrors setLeftText: an existing image is swapped for a text view that inherits the
		// image's visibility.
		if(mRightTextView == null) {
			int visibility = View.VISIBLE;
			if(mRightButton != null) {
				visibility = mRightButton.getVisibility();
				removeRightImage();
			}
			addRightText();
			mRightTextView.setVisibility(visibility);
		}
		addRightTextValue();
	}
	
	public void setRightImageResource(int resId) {
		if(mRightButton == null) {
			removeRightText();
			addRightImage();
		}
		mRightButton.setImageResource(resId);
	}
	
	public void setRightImageDrawable(Drawable drawable) {
		if(drawable == null) {
			throw new IllegalArgumentException("Drawable can't be null");
		} else {
			mRightButtonImage = drawable;
			if(mRightButton == null) {
				removeRightText();
				addRightImage();
			}
		}
		mRightButton.setImageDrawable(drawable);
	}

	/**
	 * 左右按钮的点击事件
	 *
	 */
	public interface OnButtonClickListener {
		void onLeftClick();
		void onRightClick();
	}
	
	/**
	 * Both containers are created in initView during construction and never replaced, so the
	 * public methods that use them can rely on them being non-null.
	 */
	private LinearLayout mLeftLayout;
	private LinearLayout mRightLayout;
}

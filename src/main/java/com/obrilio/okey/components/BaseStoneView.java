/*
 * Abstract base for a tile view: a FrameLayout holding a full-size face image with a centred dot
 * overlay on top. stoneType chooses between the face-up, face-down and small drawings, and the
 * section type chooses between top and bottom backgrounds. The constructors only store state. init
 * must be called afterwards to create the child views that changeLayout and the dot methods use,
 * and it reads parent.stoneWidth, so it needs a constructor that sets parent. Subclasses supply
 * the layout params through initializeLayoutParams.
 */
package com.obrilio.okey.components;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrilio.okey.R;
import com.obrilio.okey.base.BaseOkeyGame;
import com.obrilio.okey.model.Section;
import com.obrilio.okey.model.StoneModel;

public abstract class BaseStoneView extends FrameLayout
{
	/**
	 * Values of stoneType. Any value other than NOT_REVERSED or SMALL is drawn as face-down.
	 */
	public final static int NOT_REVERSED = 0;
	public final static int REVERSED = 1;
	public final static int SMALL = 2;

	public static int TRANSITION_DURATION = 200;

	protected FrameLayout.LayoutParams layoutParams;
	protected ImageView imageView, dotView;

	/**
	 * This tile's position inside its section. It is stored only here and read by callers through
	 * the getter.
	 */
	protected int indexInSection;

	protected Section section;
	protected StoneModel stoneModel;
	protected int position;
	protected int turn;
	protected int stoneType;

	protected BaseOkeyGame parent;

	protected Context context;

	public BaseStoneView(Context context, StoneModel stone)
	{
		super(context);
		// This constructor leaves parent and section null, so init and the non-small background
		// paths cannot run on a view built this way alone.
		stoneType = NOT_REVERSED;

		this.context = context;
		this.stoneModel = stone;
	}

	public BaseStoneView(Context context, BaseOkeyGame parent, StoneModel stone, int position, Section section, int turn, int stoneType)
	{
		super(context);
		this.context = context;
		this.parent = parent;
		this.stoneModel = stone;
		this.position = position;
		this.section = section;
		this.turn = turn;
		this.stoneType = stoneType;
	}

	public BaseStoneView(Context context, BaseOkeyGame parent, StoneModel stone, int position, Section section,
			int turn, int stoneType, int indexInSection)
	{
		super(context);
		this.context = context;
		this.parent = parent;
		this.stoneModel = stone;
		this.position = position;
		this.section = section;
		this.turn = turn;
		this.stoneType = stoneType;
		this.indexInSection = indexInSection;
	}
	
	/**
	 * SMALL always uses the mini tile. Otherwise the own section type picks the top variant and
	 * any other section type picks the bottom one, face-up or reversed according to stoneType.
	 * Non-small stones need a non-null section.
	 */
	public void changeBackgroundLayout(){
		if(stoneType == SMALL)
		{
			this.setBackgroundResource(R.drawable.tile_mini);
		}
		else if(stoneType == NOT_REVERSED)
		{
			if(section.getType() == Section.OWN_SECTION_TYPE)
			{
				this.setBackgroundResource(R.drawable.tile_top);
			}
			else
			{
				this.setBackgroundResource(R.drawable.tile_bottom);
			}
		}
		else
		{
			if(section.getType() == Section.OWN_SECTION_TYPE)
			{
				this.setBackgroundResource(R.drawable.tile_reverse_top);
			}
			else
			{
				this.setBackgroundResource(R.drawable.tile_reverse_bottom);
			}
		}
	}
	
	public void changeLayout()
	{	
		if(stoneType == NOT_REVERSED)
		{
			imageView.setImageResource(getStoneModel().imageRes);
		}
		else if(stoneType == SMALL)
		{
			imageView.setImageResource(getStoneModel().smallImageRes);
		}
		else
		{
			// A face-down stone shows no face image, only its reversed background.
			imageView.setImageResource(0);
		}
		// The background is only replaced when the stone model has a face image. A model with
		// imageRes 0 keeps whatever background the view already has.
		if (stoneModel.imageRes != 0)
		{
			changeBackgroundLayout();
		}
	}

	public void init(final Context context)
	{
		imageView = new ImageView(context);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		addView(imageView, imageParams);

		// The dot is sized to one stone's width and height and centred over the face, added after
		// the image so it draws above it.
		FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(parent.stoneWidth, parent.stoneHeight);
		dotParams.gravity = Gravity.CENTER;

		dotView = new ImageView(context);
		addView(dotView, dotParams);
		dotView.setImageResource(R.drawable.dot);
		dotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// GONE rather than INVISIBLE, so the hidden dot takes no space in the layout.
		setDotInVisible();

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Runs last, because it needs imageView to exist.
		changeLayout();
	}

	/**
	 * Sets dot icon invisible
	 */
	public void setDotInVisible()
	{
		dotView.setVisibility(View.GONE);
	}

	/**
	 * Sets dot icon visible
	 */
	public void setDotVisible()
	{
		dotView.setVisibility(View.VISIBLE);
	}

	/**
	 * Initialize layout parameters for base stone view
	 */
	public abstract void initializeLayoutParams();

	public ImageView getImageView()
	{
		return imageView;
	}
	
	public int getIndexInSection() {
		return indexInSection;
	} 

	public Section getSection()
	{
		return section;
	} 

	public StoneModel getStoneModel() {
		return stoneModel;
	}

	public int getStoneType() {
		return stoneType;
	}

	public int getTurn()
	{
		return turn;
	}

	public void setIndexInSection(int indexInSection) {
		this.indexInSection = indexInSection;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	/**
	 * The setters only store values and do not redraw. After changing the model or type, call
	 * changeLayout to update the image and background.
	 */
	public void setStoneModel(StoneModel stoneModel) {
		this.stoneModel = stoneModel;
	}

	public void setStoneType(int stoneType) {
		this.stoneType = stoneType;
	}

	public void setTurn(int turn) {
		this.turn = turn;
	}
}

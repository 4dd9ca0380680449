/*
 * A RecyclerView that lays out ClassPictureSelectAdapter in a three-column grid and serves as that
 * adapter's callback. It lends a lazily created Glide loader and passes add-cell taps to an
 * outside listener. Its data methods wrap the adapter's list, refreshing after set and addPath.
 */
package com.valrinia.intelligenceschool.widget.class_plaque_select_pic;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ClassPictureSelectPicturesPreviewer extends RecyclerView implements ClassPictureSelectAdapter.PreviewerCallback {

	/**
	 * Created on first request in getImgLoader and then reused for every bind.
	 */
	private RequestManager imgLoader;
	private View.OnClickListener addClickListener;

	public void setOnAddClickListener(View.OnClickListener addClickListener){
		this.addClickListener = addClickListener;
	}

	private ClassPictureSelectAdapter adapter;

	public ClassPictureSelectPicturesPreviewer(Context context) {
		super(context);
		setup();
	}

	public ClassPictureSelectPicturesPreviewer(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public ClassPictureSelectPicturesPreviewer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	/**
	 * Every constructor runs this, so the grid and adapter exist before any data method is called.
	 */
	private void setup() {
		adapter = new ClassPictureSelectAdapter(this);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
		gridLayoutManager.setSmoothScrollbarEnabled(true);
		gridLayoutManager.setAutoMeasureEnabled(true);
		setLayoutManager(gridLayoutManager);
		setHasFixedSize(true);
		// Scrolling is left to an enclosing scroll container.
		setNestedScrollingEnabled(false);
		setAdapter(adapter);
	}

	/**
	 * 重置图片数据
	 *
	 * @param pictures 图片路径
	 */
	public void set(String[] pictures) {
		// Replaces the whole list; paths beyond the ninth are dropped by the adapter.
		adapter.clear();
		for (String path : pictures) {
			adapter.addPath(path);
		}
		adapter.notifyDataSetChanged();
	}

	public void addPath(String path) {
		adapter.addPath(path);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does not refresh; call refresh afterwards to update the grid.
	 */
	public void clear() {
		adapter.clear();
	}

	/**
	 * 刷新图片显示
	 */
	public void refresh() {
		adapter.notifyDataSetChanged();
	}

	public void setShowDelete(boolean isShowDelete){
		adapter.setShowDelete(isShowDelete);
	}

	@Override
	public RequestManager getImgLoader() {
		if (imgLoader == null) {
			imgLoader = Glide.with(getContext());
		}
		return imgLoader;
	}

	@Override
	public void onAddClicked() {
		if(addClickListener != null){
			// The listener receives null instead of a View, so it must not use its argument.
			addClickListener.onClick(null);
		}
	}

	@Nullable
	public String[] getPaths() {
		return adapter.getPaths();
	}
}

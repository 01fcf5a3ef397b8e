/*
 * Binds list rows that each hold several cells, one per view id in the cellId array, and shows one
 * content item per cell: title, shop name, formatted date, a new marker, a thumbnail and a round
 * staff or shop image. getView inflates a row once, caches every cell's views in a ViewHolder kept
 * in the row's tag, and on each call refills them from the CellDatas group at that position. Taps
 * on a cell go through AdapterOnClickListener to the parent ListView with the item's own index,
 * since the rows themselves are disabled. The staff picture comes from a GET request whose
 * callback checks a tag on the image view and ignores the answer if the view now shows another
 * item. When there is no staff picture, showShopImage loads the shop's first image instead.
 */
package com.seldezo.androidstudiotemplate.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldezo.androidstudiotemplate.AppConfig;
import com.seldezo.androidstudiotemplate.MainApplication;
import com.seldezo.androidstudiotemplate.R;
import com.seldezo.androidstudiotemplate.base.EFCellAdapter;
import com.seldezo.androidstudiotemplate.custom.CommonListModel;
import com.seldezo.androidstudiotemplate.util.CircleTransform;
import com.seldezo.androidstudiotemplate.util.CustomInBoxImageView;
import com.seldezo.androidstudiotemplate.util.RequestUrlUtil;
import com.quanovo.libv2.activity.EFBaseActivity;
import com.quanovo.libv2.net.FailOverOnLoadListener;
import com.quanovo.libv2.net.HttpImageCacheManager;
import com.quanovo.libv2.net.JsonCacheManager;
import com.quanovo.libv2.util.Log;
import com.quanovo.libv2.util.NewStatusManager;
import com.quanovo.libv2.util.S3ImageUrl;
import com.quanovo.libv2.view.InBoxImageView;
import com.quanovo.libv2.view.drampicker.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class NewBlogCellAdapter extends EFCellAdapter<ContentData> {

	private static final String TAG = "BlogCellAdapter";

	private static final int BLOG_GRID_CELL_HORIZONTAL_COUNT = 2;
	/**
	 * Density-independent sizes; getView multiplies them by the display scale before subtracting
	 * them from the screen width.
	 */
	private static final int CELL_PADDING_AND_MARGIN = 8;
	private static final int LIST_ROW_PADDING = 8;
	/**
	 * Width divided by height of the photo area; 1 makes the computed area square.
	 */
	private static final double PHOTO_WIDTH_DIV_HEIGHT_RATIO = 1;

	/**
	 * One instance per cell, reused with its row view; getView rewrites position on each bind so a
	 * recycled cell reports the item it now shows.
	 */
	public static class AdapterOnClickListener implements View.OnClickListener {
		public int position;
		private ViewGroup parent;

		public AdapterOnClickListener(ViewGroup parent) {
			this.parent = parent;
		}

		@Override
		public void onClick(View v) {
			// getView sets -1 for an empty cell, so taps on it are dropped; the cast requires the
			// parent passed to getView to be a ListView.
			if (position >= 0) {
				((ListView) parent).performItemClick(v, position, v.getId());
			}
		}
	}
	
	/**
	 * Non-static so the arrays can size themselves from mCellResId, which the constructor must set
	 * before any holder is made; index i in every array matches cell id mCellResId[i].
	 */
	public class ViewHolder {
		public ViewGroup[] cell = new ViewGroup[mCellResId.length];
		public CustomInBoxImageView[] thumb = new CustomInBoxImageView[mCellResId.length];
		public ImageView[] logo = new ImageView[mCellResId.length];
		public ImageView[] arrow = new ImageView[mCellResId.length];
		public TextView[] title = new TextView[mCellResId.length];
		public TextView[] shop = new TextView[mCellResId.length];
		public TextView[] brand = new TextView[mCellResId.length];
		public TextView[] date = new TextView[mCellResId.length];
		public TextView[] newIcon = new TextView[mCellResId.length];
		public InBoxImageView[] shopStaffImageView = new InBoxImageView[mCellResId.length];
		public TextView[] staff = new TextView[mCellResId.length];
		public AdapterOnClickListener[] listener = new AdapterOnClickListener[mCellResId.length];
	}

	/**
	 * Read on every bind, so a change shows on rows as they are next drawn or recycled.
	 */
	private boolean isShowArrow = false;

	public boolean isShowArrow() {
		return isShowArrow;
	}

	public void setShowArrow(boolean isShowArrow) {
		this.isShowArrow = isShowArrow;
	}

	private LayoutInflater mInflater;
	private int mResource;
	private HttpImageCacheManager mHICM;
	private SimpleDateFormat mDateFormat;
	private NewStatusHandler mHandler;
	private int[] mCellResId;
	private NewStatusManager mNewMan;
	private CommonListModel mCommonListModelData;

	private TCommonSettingModel.NewIconModel mNewIconModel;
	protected JsonCacheManager mClient;

	/**
	 * The context must be an EFBaseActivity because its client is fetched by a cast; nsh may be
	 * null, in which case no new marker is ever shown.
	 */
	public NewBlogCellAdapter(Context context, int t, int[] cellId,
			HttpImageCacheManager hicm, NewStatusHandler nsh) {
		super(context, t, cellId);
		mInflater = LayoutInflater.from(context);
		mResource = t;
		mHICM = hicm;
		mHandler = nsh;
		mCellResId = cellId;
		mClient = ((EFBaseActivity) context).getClient();
		Log.d("blog cell size", "" + mCellResId.length);
		String dat = null;
		// A null or empty configured pattern falls back to the format_date string resource.
		if (MainApplication.getAutoConfig().dateFormat != null
				&& !MainApplication.getAutoConfig().dateFormat.equals("")) {
			dat = MainApplication.getAutoConfig().dateFormat;
		} else {
			dat = context.getResources().getString(R.string.format_date);
		}
		mDateFormat = new SimpleDateFormat(dat);

		mCommonListModelData = AppConfig.getConfig().commonListModelData;
		mNewIconModel = AppConfig.getConfig().blogSettings.newIconModel;
	}

	/**
	 * Returning false for every position disables row-level clicks; taps reach the list only
	 * through each cell's AdapterOnClickListener.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		@SuppressWarnings("unchecked")
		final CellDatas<ContentData> data;
		ViewHolder columnHolder;

		// Example: widthPixels 1080 and scale 3 give (1080 - 3 * (8 * 2 + 8)) / 2 = 504, so 504 x
		// 504; the size feeds only the debug log below.
		double widthForPhoto = (Resources.getSystem().getDisplayMetrics().widthPixels - Util
				.getDisplayScale(getContext())
				* (CELL_PADDING_AND_MARGIN * BLOG_GRID_CELL_HORIZONTAL_COUNT + LIST_ROW_PADDING))
				/ BLOG_GRID_CELL_HORIZONTAL_COUNT;

		double heightForPhoto = widthForPhoto / PHOTO_WIDTH_DIV_HEIGHT_RATIO;
		Timber.d("photoSize: %d x %d", (int) widthForPhoto,
				(int) heightForPhoto);

		// Finding views and setting text colours happen once per inflated row; recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
			columnHolder = new ViewHolder();
			int i = 0;

			for (i = 0; i < mCellResId.length; i++) {
				columnHolder.cell[i] = (ViewGroup) convertView
						.findViewById(mCellResId[i]);
				columnHolder.thumb[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_image);
				columnHolder.logo[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_image_logo);
				columnHolder.arrow[i] = columnHolder.cell[i]
						.findViewById(R.id.arrow);
				columnHolder.title[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_text_title);

				// Only the title is null-checked; date, brand and shop views must exist in each
				// cell layout since their colours are set unconditionally.
				if (columnHolder.title[i] != null) {
					columnHolder.title[i]
							.setTextColor(mCommonListModelData.list_titleTextColor);
				}
				columnHolder.date[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_text_date);
				columnHolder.date[i]
						.setTextColor(mCommonListModelData.list_dateTextColor);
				columnHolder.newIcon[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_image_new);
				columnHolder.brand[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_text_brand);
				columnHolder.brand[i]
						.setTextColor(mCommonListModelData.list_brandTextColor);
				columnHolder.shop[i] = (TextView) columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_text_shop);
				columnHolder.shop[i]
						.setTextColor(mCommonListModelData.list_shopTextColor);

				// The same listener object stays bound to the cell; later binds only change its
				// position field.
				columnHolder.listener[i] = new AdapterOnClickListener(parent);
				columnHolder.cell[i].setOnClickListener(columnHolder.listener[i]);
				columnHolder.shopStaffImageView[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_image_shop_staff);
				columnHolder.staff[i] = columnHolder.cell[i]
						.findViewById(R.id.grid_cell_content_text_staff);

			}
			convertView.setTag(columnHolder);
		} else {
			columnHolder = (ViewHolder) convertView.getTag();
		}

		// Each adapter item is a group holding one ContentData per column for this row.
		data = (CellDatas<ContentData>) getItem(position);
		if (data != null) {
			ImageData image;
			int i;
			for (i = 0; i < mCellResId.length; i++) {

				if (this.isShowArrow) {
					columnHolder.arrow[i].setVisibility(View.VISIBLE);
				} else {
					columnHolder.arrow[i].setVisibility(View.GONE);
				}

				// A slot can be null when the group is not full, for example the last row of an
				// odd-sized list in two columns; that cell is then hidden below.
				final ContentData cell = data.getCellData(i);
				if (cell != null) {

					columnHolder.cell[i].setVisibility(View.VISIBLE);
					// The click index comes from indexOf(cell) in the base adapter, not from the
					// row position, so the listener gets the item's own index.
					columnHolder.listener[i].position = indexOf(cell);
					columnHolder.title[i].setText(cell.getTitle());
					Log.d("blog", position + " " + cell.getTitle());

					String brand = "";
					String shop = "";

					// Brand and shop are read from the first entries only; an exception is logged
					// and any name not yet read stays empty.
					try {
						if (cell.getBrands() != null
								&& cell.getBrands().size() > 0
								&& cell.getBrands().get(0).getName() != null
								&& cell.getBrands().get(0).getName().length() > 0) {
							BrandData model = cell.getBrands().get(0);
							brand = model.getName();
						}
						ArrayList<ShopListModel.ShopData> shopData = cell.getShops();
						if (shopData != null && shopData.size() > 0
								&& shopData.get(0).getName() != null) {
							shop = shopData.get(0).getName();
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}

					columnHolder.brand[i].setText(brand);
					columnHolder.brand[i].setVisibility(View.GONE);
					columnHolder.shop[i].setText(shop);

					// The marker shows only when a handler exists and reports this item's id as
					// new; otherwise it is hidden so a recycled view does not keep an old marker.
					if (mHandler == null) {
						columnHolder.newIcon[i].setVisibility(View.GONE);
					} else {
						if (!mHandler.isNew(cell.getId())) {
							columnHolder.newIcon[i].setVisibility(View.GONE);
						} else {
							columnHolder.newIcon[i].setVisibility(View.VISIBLE);
						}
					}

                    columnHolder.newIcon[i].setTextColor(mNewIconModel.newIcon_textColor);
                    columnHolder.newIcon[i].setBackgroundColor(mNewIconModel.newIcon_backgroundColor);

					// The placeholder replaces any image left from the item this recycled view
					// showed before, until the new load arrives.
					columnHolder.thumb[i]
							.setImageResource(R.drawable.nowloading);
					columnHolder.thumb[i]
							.setImageResource(R.drawable.nowloading);
					String urlThumb = null;
					try {
						ArrayList<ImageData> images = cell.getImages();
						if (images != null && images.size() > 0) {
							image = images.get(0);
							urlThumb = image.getUrl();
							urlThumb = S3ImageUrl.changeToThumbImage(urlThumb);
							mHICM.request(urlThumb, columnHolder.thumb[i],
									R.anim.image_faidin);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(), e);
					}

					// A null date clears the text so a recycled view does not keep the previous
					// item's date.
					Date at = cell.getPublicAtInDate();
					if (at != null) {
						String datStr = mDateFormat.format(at);
						columnHolder.date[i].setText(datStr);
					} else {
						columnHolder.date[i].setText("");
					}

					// Logo, staff and shop imagery run only when the item has at least one shop,
					// otherwise they are cleared.
					// Any exception inside leaves those views as already set.
					if (cell.getShops() != null && cell.getShops().size() > 0) {
						ShopListModel.ShopData shopModel = cell.getShops().get(0);
						columnHolder.logo[i]
								.setImageResource(R.drawable.nowloading);
						columnHolder.shopStaffImageView[i]
								.setImageResource(R.drawable.nowloading);
						// Stores the item this view now belongs to; the staff request callback and
						// the no-shop branch both rely on this tag to discard stale answers.
						columnHolder.shopStaffImageView[i].setTag(R.id.grid_cell_content_image_shop_staff, cell);


						try {

							List<ImageData> imageList = cell.getImages();
							if (imageList != null && imageList.size() > 0) {
								String url = imageList.get(0).getUrl();
								url = S3ImageUrl.changeToThumbImage(url);

								// This request carries a listener that decides how the bitmap is
								// scaled into the thumbnail view.
								mHICM.request(url, columnHolder.thumb[i], null,
										R.anim.image_faidin,
										new HttpImageCacheManager.OnLoadImageListener() {
											@Override
											public boolean onLoadImage(Bitmap bitmap,
													boolean isChangeable,
													String url, ImageView view,
													View container,
													Animation ani) {
												// For the one-column row layout the bitmap is set as
												// delivered, with no cropping matrix.
												if(mResource == R.layout.list_row_cell_news_one_column && view != null){
													view.setImageBitmap(bitmap);
													return true;
												}
												if (bitmap != null) {
													float widthLast = bitmap.getWidth();
													float heightLast = bitmap.getHeight();
													// The target size comes from the view's layout
													// params, so the crop below matches the size set in
													// the layout.
													float imageHeight = view.getLayoutParams().height;
													float imageWidth = view.getLayoutParams().width;
													float scale = 0;

													// For portrait bitmaps, the scale follows the width,
													// so the source rect keeps the view's aspect ratio
													// and takes the bottom part of the bitmap. Example: a
													// 300x600 bitmap into a 200x200 view maps
													// (0,300,300,600) onto (0,0,200,200).
													if (heightLast > widthLast) {

														scale = imageWidth / widthLast;
														Matrix rotator = view.getImageMatrix();
														rotator.setRectToRect(new RectF(
																		0,
																		heightLast
																				- imageHeight
																				/ scale,
																		widthLast,
																		heightLast),
																new RectF(
																		0,
																		0,
																		imageWidth,
																		imageHeight),
																Matrix.ScaleToFit.FILL);

														view.setImageMatrix(rotator);
														view.setScaleType(ImageView.ScaleType.MATRIX);
													} else {
														// Landscape or square bitmaps fill the view with
														// CENTER_CROP instead of the bottom-aligned matrix.
														view.setScaleType(ImageView.ScaleType.CENTER_CROP);
													}
													if (view != null) {
														view.setImageBitmap(bitmap);
													}
												}
												return true;
											}

											@Override
											public boolean onFailDownload(
													String url,
													ImageView view,
													View container, Animation ani) {
												return false;
											}
										});
							}

							// INVISIBLE keeps the label's space while the staff lookup runs; only
							// a found staff picture shows it again.
							columnHolder.staff[i].setVisibility(View.INVISIBLE);
							TagsListModel.TagsData staffTag = null;
							// Picks the first tag whose pathname starts with the
							// staff_pathname_prefix string; a null tag list throws and is caught
							// below, leaving the views as set so far.
							for (TagsListModel.TagsData tagsData : cell.getTags()) {
								if (tagsData
										.getPathname()
										.startsWith(
												getContext()
														.getString(
																R.string.staff_pathname_prefix))) {
									staffTag = tagsData;
									break;
								}
							}
							if (staffTag != null) {
								// ===== スタッフImage取得 =======

								RequestUrlUtil aUrl = new RequestUrlUtil();
								// The query asks for shops carrying the staff tag's pathname, so
								// the first shop returned supplies the staff picture and name.
								aUrl.setUrl(AppConfig.getURLShopsForGET());

								aUrl.putParam("_execution_mode", "production");
								aUrl.putParam("tags", staffTag.getPathname());

								// sub resources パラメータ
								aUrl.putParam("with", "content,like,using_to");

								final ImageView shopStaffImage = columnHolder.shopStaffImageView[i];
								final TextView staffTextView = columnHolder.staff[i];
								// The answer arrives later; the views are captured in final
								// locals, and the tag check inside makes sure they still show this
								// cell.
								mClient.requestCachelessGet(aUrl.getGetUrl(),
										ShopListModel.class,
										new FailOverOnLoadListener<ShopListModel>(
												getContext(), mClient) {
											@Override
											public void onLoad(final String url,
													ShopListModel model) {
												// If the view was rebound to another item while the
												// request ran, its tag no longer equals this cell
												// and the answer is ignored.
												if (shopStaffImage.getTag(R.id.grid_cell_content_image_shop_staff) != cell) {
													return;
												}
												// Uses the first returned shop: with an image URL it
												// loads a circular picture and shows the name;
												// otherwise it falls back to the item's own shop
												// image.
												if (model.getData().size() > 0) {
													ShopListModel.ShopData data = model.getData()
															.get(0);

													if (data.getImages() != null && data.getImages().size() > 0	&& data.getImages().get(0).getUrl() != null) {
														Log.d("staff image", data.getImages().get(0).getUrl());
														shopStaffImage.setVisibility(View.VISIBLE);
														Picasso.get().load(data.getImages().get(0).getUrl())
																.placeholder(R.drawable.nowloading)
																.transform(new CircleTransform())
																.into(shopStaffImage);

														staffTextView.setVisibility(View.VISIBLE);
														staffTextView.setText(data.getName());
													} else {
														showShopImage(cell.getShops(), shopStaffImage);
													}
												} else {
													showShopImage(cell.getShops(), shopStaffImage);
												}
											}
										});

							} else {

								// ===== 無ければショップimage =======
								ArrayList<ShopListModel.ShopData> shopList = cell.getShops();
								// Runs when no staff tag exists and mirrors showShopImage, but
								// writes to the holder's view directly.
								String shopUrl = null;
								Log.d("shopUrl size = ", shopList.size() + "");
								// The outer check guarantees at least one shop here, so get(0) is
								// in range.
								ShopListModel.ShopData shopData = shopList.get(0);
								Log.d("shop data", shopData.toString());
								if(shopData != null && shopData.getImages() != null && shopData.getImages().size() > 0){
									ImageData shopImage = shopData.getImages().get(0);
									if (shopImage != null && shopImage.getUrl() != null) {
										shopUrl  = shopImage.getUrl();
										Log.d("shopUrl = ", shopUrl);

										if (shopUrl != null && columnHolder.shopStaffImageView[i] != null) {
												columnHolder.shopStaffImageView[i].setVisibility(View.VISIBLE);
												Log.d("shopUrl", "request start");
												Picasso.get()
														.load(shopUrl)
														.placeholder(R.drawable.nowloading)
														.transform(new CircleTransform())
														.into(columnHolder.shopStaffImageView[i]);
											}
											else {
												Log.d("shopUrl", "request failed");
												columnHolder.shopStaffImageView[i]
														.setVisibility(View.GONE);
											}
									}
									else{
										Log.d("shopUrl", "request failed");
										columnHolder.shopStaffImageView[i] .setVisibility(View.GONE);
									}
								}
								else{
									Log.d("shopUrl", "shop images not found.");
									columnHolder.shopStaffImageView[i] .setVisibility(View.GONE);
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage(), e);
						}
					} else {
						// No shops: clear the logo and hide the staff views; retagging makes any
						// pending staff answer for the previous item fail its check.
						if (columnHolder.logo[i] != null) {
							columnHolder.logo[i].setImageDrawable(null);
						}
						if (columnHolder.shopStaffImageView[i] != null) {
							columnHolder.shopStaffImageView[i].setTag(R.id.grid_cell_content_image_shop_staff, cell);
							columnHolder.shopStaffImageView[i].setVisibility(View.GONE);
						}
						if (columnHolder.staff[i] != null) {
							columnHolder.staff[i].setVisibility(View.INVISIBLE);
						}
					}

				} else {
					// INVISIBLE keeps the empty cell's space so the other columns stay aligned,
					// and -1 makes its listener ignore taps.
					columnHolder.cell[i].setVisibility(View.INVISIBLE);
					columnHolder.listener[i].position = -1;
				}
			}
		}

		return convertView;
	}

	/**
	 * Loads the first image of the first shop as a circle, or hides the view when that shop, its
	 * image list or the URL is missing; the list must hold at least one shop, which the caller's
	 * bind-time check ensured.
	 */
	private void showShopImage(ArrayList<ShopListModel.ShopData> shopList,ImageView shopStaffImage) {

		String shopUrl;
		Log.d("shopUrl size = ", shopList.size() + "");
		ShopListModel.ShopData shopData = shopList.get(0);
		Log.d("shop data", shopData.toString());
		if(shopData != null && shopData.getImages() != null && shopData.getImages().size() > 0){
			ImageData shopImage = shopData.getImages().get(0);
			if (shopImage != null && shopImage.getUrl() != null) {
                shopUrl  = shopImage.getUrl();
                Log.d("shopUrl = ", shopUrl);

                if (shopUrl != null && shopStaffImage != null) {
                    shopStaffImage.setVisibility(View.VISIBLE);
                    Log.d("shopUrl", "request start");
                    Picasso.get()
                            .load(shopUrl)
                            .placeholder(R.drawable.nowloading)
                            .transform(new CircleTransform())
                            .into(shopStaffImage);
                }
                else {
                    Log.d("shopUrl", "request failed");
                    shopStaffImage.setVisibility(View.GONE);
                }
            }
            else{
                Log.d("shopUrl", "request failed");
                shopStaffImage .setVisibility(View.GONE);
            }
		}
		else{
			Log.d("shopUrl", "shop images not found.");
			shopStaffImage .setVisibility(View.GONE);
		}
	}

	/**
	 * Decides per item id whether the new marker is shown; the adapter calls it on every bind of a
	 * filled cell.
	 */
	public interface NewStatusHandler {
		boolean isNew(String blogId);
	}

}

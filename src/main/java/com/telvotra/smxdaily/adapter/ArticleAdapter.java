/*
 * Binds a list of Article records to news list rows and groups them into date sections for a
 * ListView. The constructor builds two parallel lists from the article list as it is at that
 * moment: the section labels and the position where each section starts. getSectionForPosition and
 * getPositionForSection read those lists, and getView uses them to decide whether a row opens a
 * section. getView recycles rows through a ViewHolder kept as the view tag and resets every
 * optional part of the row on each call. It picks the picture layout from the picture count and
 * the badges from the article's mark and collect status.
 */
package com.telvotra.smxdaily.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.hutool.core.date.DateUtil;

import com.telvotra.smxdaily.R;
import com.telvotra.smxdaily.pojo.Article;
import com.telvotra.smxdaily.utils.BaseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class ArticleAdapter extends BaseAdapter implements SectionIndexer,
		OnScrollListener {

	Activity activity;
	/**
	 * The list is kept by reference, not copied. Sections are computed from it only once, in the
	 * constructor, so articles added later get no new section labels or section starts.
	 */
	List<Article> newsList;
	LayoutInflater inflater = null;
	private PopupWindow popupWindow;
	private ImageView btn_pop_close;
	public boolean isCityChannel = false;// 是否是城市频道

	/**
	 * These lists run in parallel: mSections.get(k) is the formatted date label of section k and
	 * mPositions.get(k) is the list index of that section's first article, so mPositions is
	 * strictly ascending.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;
	public boolean isfirst = true;

	public ArticleAdapter(Activity activity, List<Article> newsList) {
		this.activity = activity;
		this.newsList = newsList;
		this.inflater = LayoutInflater.from(activity);
		initDateHead();
	}

	/**
	 * Walks the list once. A section opens at index 0 and at every index whose publish time is not
	 * equal, by equals, to the previous article's. Only adjacent equal timestamps share a section:
	 * for times [t1, t1, t2, t1] the starts are [0, 2, 3].
	 */
	private void initDateHead() {
		mSections = new ArrayList<>();
		mPositions = new ArrayList<>();
		// The label pattern includes the full weekday name, which SimpleDateFormat renders in the
		// device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  EEEE");
		for (int i = 0; i < newsList.size(); i++) {
			if (i == 0) {
				mSections.add(sdf.format(new Date(newsList.get(i)
						.getPublishTime())));
				mPositions.add(i);
			} else if (i != newsList.size()) {
				if (!newsList.get(i).getPublishTime()
						.equals(newsList.get(i - 1).getPublishTime())) {
					mSections.add(sdf.format(new Date(newsList.get(i)
							.getPublishTime())));
					mPositions.add(i);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return newsList == null ? 0 : newsList.size();
	}

	@Override
	public Article getItem(int position) {
		// Returns null for an empty list; otherwise a position out of range throws from List.get.
		if (newsList == null || newsList.size() == 0) {
			return null;
		}
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with no parent, so the inflater does not apply the root element's layout
			// params from the XML.
			convertView = inflater.inflate(R.layout.adapter_article_list_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			viewHolder.comment_layout = (RelativeLayout) convertView
					.findViewById(R.id.comment_layout);
			viewHolder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			viewHolder.item_summary = (TextView) convertView
					.findViewById(R.id.item_summary);
			viewHolder.item_source = (TextView) convertView
					.findViewById(R.id.item_source);
			viewHolder.list_item_local = (TextView) convertView
					.findViewById(R.id.list_item_local);
			viewHolder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
			viewHolder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
			viewHolder.item_abstract = (TextView) convertView.findViewById(R.id.item_abstract);
			viewHolder.alt_mark = (ImageView) convertView
					.findViewById(R.id.alt_mark);
			viewHolder.item_text_mark = (TextView) convertView
					.findViewById(R.id.item_text_mark);
			viewHolder.right_image = (ImageView) convertView
					.findViewById(R.id.right_image);
			viewHolder.item_image_layout = (LinearLayout) convertView
					.findViewById(R.id.item_image_layout);
			viewHolder.item_image_0 = (ImageView) convertView
					.findViewById(R.id.item_image_0);
			viewHolder.item_image_1 = (ImageView) convertView
					.findViewById(R.id.item_image_1);
			viewHolder.item_image_2 = (ImageView) convertView
					.findViewById(R.id.item_image_2);
			viewHolder.large_image = (ImageView) convertView
					.findViewById(R.id.large_image);
			viewHolder.popicon = (ImageView) convertView
					.findViewById(R.id.popicon);
			viewHolder.comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.right_padding_view = convertView.findViewById(R.id.right_padding_view);
			viewHolder.layout_list_section = (LinearLayout) convertView.findViewById(R.id.layout_list_section);
			viewHolder.section_text = (TextView) convertView.findViewById(R.id.section_text);
			viewHolder.section_day = (TextView) convertView.findViewById(R.id.section_day);
			// The holder is stored as the tag so a recycled row skips all the findViewById calls
			// above.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Article news = getItem(position);
		viewHolder.item_title.setText(news.getTitle());
		viewHolder.item_summary.setText(news.getSummary());
		viewHolder.item_summary.setVisibility(View.GONE);
		// An empty source falls back to a fixed default source label.
		if (BaseUtil.isEmptyStr(news.getSource())) { // 判断数据的来源
			viewHolder.item_source.setText("三门峡网");
		} else {
			viewHolder.item_source.setText(news.getSource());
		}
		viewHolder.comment_count.setText("评论" + news.getCommentNum());
		viewHolder.comment_count.setVisibility(View.GONE);
		// The row time is shown to the minute, while the section label shows only the date and
		// weekday.
		viewHolder.publish_time.setText(DateUtil.format(new Date(news.getPublishTime()), "yyyy-MM-dd HH:mm"));
		List<String> piclist = news.getPicList();
		viewHolder.popicon.setVisibility(View.VISIBLE);
		viewHolder.popicon.setVisibility(View.GONE);
		viewHolder.right_padding_view.setVisibility(View.VISIBLE);
		// Each picture branch sets the visibility of all three picture areas, because a recycled
		// row may still carry the layout of the article it last showed. No pictures hides them
		// all. One picture uses the large or the right-hand image depending on getIsLarge. Two or
		// more use the three-image strip.
		if (piclist == null || piclist.size() == 0) {
			viewHolder.right_image.setVisibility(View.GONE);
			viewHolder.item_image_layout.setVisibility(View.GONE);
			viewHolder.large_image.setVisibility(View.GONE);
		} else if (piclist.size() == 1) {
			viewHolder.item_image_layout.setVisibility(View.GONE);
			// A large single picture also hides the right padding view and the comment count.
			if(news.getIsLarge()){
				viewHolder.large_image.setVisibility(View.VISIBLE);
				viewHolder.right_image.setVisibility(View.GONE);
				x.image().bind(viewHolder.large_image, piclist.get(0));
				viewHolder.popicon.setVisibility(View.GONE);
				viewHolder.comment_count.setVisibility(View.GONE);				
				viewHolder.right_padding_view.setVisibility(View.GONE);
			}else {
				viewHolder.large_image.setVisibility(View.GONE);
				viewHolder.right_image.setVisibility(View.VISIBLE);
				x.image().bind(viewHolder.right_image, piclist.get(0));
			}
		} else {
			viewHolder.large_image.setVisibility(View.GONE);
			viewHolder.right_image.setVisibility(View.GONE);
			viewHolder.item_image_layout.setVisibility(View.VISIBLE);
			
			// Only the first three pictures are shown; any beyond index 2 are ignored.
			x.image().bind(viewHolder.item_image_0, piclist.get(0));
			x.image().bind(viewHolder.item_image_1, piclist.get(1));
			
			// With exactly two pictures, get(2) throws; the exception is caught and the third slot
			// is cleared, so a recycled row shows no earlier picture there.
			try {
				x.image().bind(viewHolder.item_image_2, piclist.get(2));
			} catch (Exception e) {
				e.printStackTrace();
				viewHolder.item_image_2.setImageDrawable(null);
			}
		}
		
		/*标记配图*/
		int altmark = getAltMarkResID(news.getMark(), news.getCollectStatus());
		// The icon badge and the text badge are chosen separately. The collect status can force
		// the favorite icon even when mark is -1, while the text badge depends on mark alone. For
		// mark 5 on an uncollected article, the icon is hidden because the lookup returns -1, but
		// the text badge shows its label.
		if(altmark != -1){
			viewHolder.alt_mark.setVisibility(View.VISIBLE);
			viewHolder.alt_mark.setImageResource(altmark);
		}else{
			viewHolder.alt_mark.setVisibility(View.GONE);
		}
		
		/*文字标记支持*/
		if(news.getMark() != -1){
			// Visibility is set first so that a recycled row whose badge was hidden shows it
			// again.
			viewHolder.item_text_mark.setVisibility(View.VISIBLE);
			// Marks 0 to 7 each set a label and background. Mark 6 sets a label and then hides the
			// badge, and any other value besides -1 also hides it.
			switch(news.getMark()){
			case 0:
				viewHolder.item_text_mark.setText("推荐");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_blue_bg);
				break;
			case 1:
				viewHolder.item_text_mark.setText("热门");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_red_bg);
				break;
			case 2:
				viewHolder.item_text_mark.setText("首发");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_red_bg);
				break;
			case 3:
				viewHolder.item_text_mark.setText("独家");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_blue_bg);
				break;
			case 4:
				viewHolder.item_text_mark.setText("收藏");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_yellow_bg);
				break;
			case 5:
				viewHolder.item_text_mark.setText("广告");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_red_bg);
				break;
			case 6:
				viewHolder.item_text_mark.setText("推广");
				viewHolder.item_text_mark.setVisibility(View.GONE);
				break;
			case 7:
				viewHolder.item_text_mark.setText("专题");
				viewHolder.item_text_mark.setBackgroundResource(R.drawable.icon_mark_red_bg);
				break;
			default:
				viewHolder.item_text_mark.setVisibility(View.GONE);;
			}		
			viewHolder.item_text_mark.setGravity(Gravity.CENTER);
		}else{
			viewHolder.item_text_mark.setVisibility(View.GONE);
		}
		
		/*列表摘要支持*/
		if (TextUtils.isEmpty(news.getNewsAbstract())
				|| news.getNewsAbstract() == "") {
			viewHolder.item_abstract.setVisibility(View.GONE);
		} else {
			viewHolder.item_abstract.setVisibility(View.VISIBLE);
			viewHolder.item_abstract.setText(news.getNewsAbstract());
		}
		
		/*地方新闻支持*/
		if(!TextUtils.isEmpty(news.getLocal())){
			viewHolder.list_item_local.setVisibility(View.VISIBLE);
			viewHolder.list_item_local.setText(news.getLocal());
		}else{
			viewHolder.list_item_local.setVisibility(View.GONE);
		}
		
		/*热议新闻支持*/
		if(!TextUtils.isEmpty(news.getComment())){
			viewHolder.comment_layout.setVisibility(View.VISIBLE);
			viewHolder.comment_content.setText(news.getComment());
		}else{
			viewHolder.comment_layout.setVisibility(View.GONE);
		}
		
		/*已读新闻支持*/
		if(!news.getReadStatus()){
			// Unread articles get the selected state on the item layout and read ones clear it.
			// The state is set on every bind, so recycled rows never keep the old value.
			viewHolder.item_layout.setSelected(true);
		}else{
			viewHolder.item_layout.setSelected(false);
		}
		/*获取所在的日期分组*/
		int section = getSectionForPosition(position);

		// A row opens a section only when it is that section's first index. With starts [0, 3, 7],
		// row 3 maps to section 1, which starts at 3, so it qualifies; row 4 also maps to section
		// 1 but does not.
		if (getPositionForSection(section) == position) {			
			viewHolder.layout_list_section.setVisibility(View.VISIBLE);
			viewHolder.section_text.setText(mSections.get(section));
			viewHolder.section_day.setText("今天");
		} else {
			viewHolder.layout_list_section.setVisibility(View.GONE);
		}
		viewHolder.section_day.setVisibility(View.GONE);
		viewHolder.layout_list_section.setVisibility(View.GONE);
		return convertView;
	}

	public void setCityChannel(boolean isCity) {
		this.isCityChannel = isCity;
	}

	/**
	 * Caches a row's child views; one instance lives in the tag of each inflated row.
	 */
	static class ViewHolder {
		LinearLayout item_layout;
		TextView item_title;
		TextView item_summary;
		TextView item_source;
		TextView list_item_local;
		TextView comment_count;
		TextView publish_time;
		ImageView popicon;
		ImageView right_image;
		ImageView alt_mark;
		TextView item_text_mark;
		TextView item_abstract;
		LinearLayout item_image_layout;
		ImageView item_image_0;
		ImageView item_image_1;
		ImageView item_image_2;
		ImageView large_image;
		TextView comment_content;
		RelativeLayout comment_layout;
		View right_padding_view;
		
		LinearLayout layout_list_section;
		TextView section_text;
		TextView section_day;
	}

	@Override
	public Object[] getSections() {
		// Returns a fresh array of the date labels, indexed by the same section numbers used by
		// the two methods below.
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		// A section out of range, including any section on an empty list, yields -1.
		if (section < 0 || section >= mPositions.size()) {
			return -1;
		}
		return mPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		// A position outside the list gives -1, and getPositionForSection(-1) also returns -1, so
		// such a position never opens a section.
		if (position < 0 || position >= getCount()) {
			return -1;
		}
		// mPositions is ascending, so binary search applies. On a miss, Arrays.binarySearch
		// returns -(insertion point) - 1, and -index - 2 turns that into insertion point - 1, the
		// last section starting before the position. With starts [0, 3, 7] and position 5, the
		// search returns -3 and the method returns 1.
		int index = Arrays.binarySearch(mPositions.toArray(), position);
		return index >= 0 ? index : -index - 2;
	}

	/*新闻标签资源文件获取*/
	public int getAltMarkResID(int mark, boolean isAbsoluteFavor){
		// The collect status takes precedence over the mark and always yields the favorite icon.
		if(isAbsoluteFavor){
			return R.drawable.ic_mark_favor;
		}
		// Only marks 0 to 4 have icons; -1 tells the caller to hide the icon view.
		switch(mark){
		case 0: /*推荐*/
			return R.drawable.ic_mark_recommend;
		case 1:  /*热门*/
			return R.drawable.ic_mark_hot;
		case 2: /*首发*/
			return R.drawable.ic_mark_first;
		case 3: /*独家*/
			return R.drawable.ic_mark_exclusive;
		case 4: /*收藏*/
			return R.drawable.ic_mark_favor;
		default:
			return -1;
		}
	}
	
	/**
	 * Both scroll callbacks are empty, so scrolling triggers no work in this adapter.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}

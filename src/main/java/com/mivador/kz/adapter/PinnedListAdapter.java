/*
 * Feeds a pinned-section list of PinYinContent entries, where entries flagged ishead are letter
 * headers and the rest are items. Headers get view type 1 and their own layout, and
 * isItemViewTypePinned reports that type as pinned; items get type 0. sectionIndexer maps a tapped
 * letter to the position of its header so the list can scroll there. The adapter holds the list
 * reference it is given, and setListData swaps that reference and rebinds.
 */
package com.mivador.kz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talsarex.myworklib.content.PinYinContent;
import com.talsarex.myworklib.view.PinnedSectionListView;
import com.mivador.kz.R;

import java.util.ArrayList;

public class PinnedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    private ArrayList<PinYinContent> listData = null;   // 数据内容
    private Context context;

    /**
     * The constructor also builds sectionIndexer as an anonymous object stored in the public field
     * below. Because the adapter does not implement SectionIndexer itself, users must take the
     * indexer from that field.
     */
    public PinnedListAdapter(Context context ,ArrayList<PinYinContent> tlistData) {
        this.context = context;

        listData = tlistData;   //数据内容

        /**
         * 属于pinnedlistdemo的功能：点击可以在头部显示该部分，并且在头部的字母处显示
         */
        sectionIndexer = new SectionIndexer() {
            @Override
            public Object[] getSections() {
                // No section array is provided, so only getPositionForSection carries lookup
                // logic.
                return null;
            }

            // section is compared as a character code against the upper-cased first letter of each
            // header's pyhead. For example, section 66 ('B') matches the first header whose pyhead
            // starts with b or B. -1 means that no header has that letter.
            @Override
            public int getPositionForSection(int section) {
                //根据用户点击的字母判断出字母section在listview中所处的位置，
                //然后将listview定位到该字母处
                /**
                 * 将listview锁定到首字母指定的item上需要一个根据首字母查找选中位置
                 的indexer，注意这里的section即为首字母的ASCII值，所以只需要从
                 数据源中遍历，如果有首字母相同的则返回首字母相同的第一个item的位置。
                 */
                //选中的哪个首字母在列表中所处的位置
                for (int i = 0; i < getCount(); i++) {
                    PinYinContent mContent = listData.get(i);
                    String l = mContent.pyhead.substring(0,1);
                    char firstChar = l.toUpperCase().charAt(0);
                    if (firstChar == section && listData.get(i).ishead==true) {
                        return i;
                    }
                }
                return -1;
            }

            @Override
            public int getSectionForPosition(int position) {
                //根据给定的position判断该位置所处的区域的字母，这里不需要，返回0即可
                return 0;
            }
        };
    }

    public ArrayList<PinYinContent> getListData() {
        return listData;
    }
    public void setListData(ArrayList<PinYinContent> listdata) {
        listData = listdata;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = listData.size();
        } catch (Exception e) {

        }
        return count;
    }


    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    /**
     * 我们观察ViewType只有两个，因此首字母索引项的视图类型为1，其余则为0
     */
    public int getItemViewType(int position) {
        int tag = 0;
        try {
            // Any failure while reading the entry, such as a position out of range, falls back to
            // type 0.
            if (listData.get(position).ishead)
                tag = 1;
            else
                tag = 0;

        } catch (Exception e) {
            e.printStackTrace();
            tag = 0;
        }
        return tag;
    }

    @Override
    public Object getItem(int id) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        //这也就是为什么==1是index（因为index只有一个ASCII码表中的大写字母）
        return viewType==1;
    }

    @Override
    @SuppressWarnings("unused")
    public View getView(int pos, View view, ViewGroup parent) {
        PinnedListAdapter.ViewHolder viewHolder;
        try {
            // getViewTypeCount returns 2 and the types follow ishead, so the list hands back only
            // a recycled view of the same type. The tag's holder therefore belongs to the matching
            // layout.
            if (listData.get(pos).ishead ) {
                //index标题
                if(view == null){
                    viewHolder = new PinnedListAdapter.ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_pinned_city_list_head, null);
                    viewHolder.content_tv = (TextView) view.findViewById(R.id.content_tv);
                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (PinnedListAdapter.ViewHolder)view.getTag();
                }
            } else {
                /**
                 * 这里记得首字母索引视图和列表项用的视图要区分开来，不要傻傻的代码复用使用一个视图，因此这里单独写的。
                 */
                if(view ==null){
                    viewHolder = new PinnedListAdapter.ViewHolder();
                    view = LayoutInflater.from(context).inflate(R.layout.item_pinned_city_list,null);
                    viewHolder.content_tv =(TextView)view.findViewById(R.id.content_tv);
                    view.setTag(viewHolder);
                }
                else {
                    viewHolder = (PinnedListAdapter.ViewHolder)view.getTag();
                }
            }
            viewHolder.content_tv.setText(listData.get(pos).data);
            // Headers show only the first character of pyhead, and items show their data text.
            if (listData.get(pos).ishead) {
                //index标题
                viewHolder.content_tv.setText(listData.get(pos).pyhead.substring(0,1));
            } else {
                //list子标题
                viewHolder.content_tv.setText(listData.get(pos).data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    class ViewHolder {
        TextView content_tv;
    }

    /**
     * 用来实现点击对应的字母，然后将列表滚动到对应的位置：功能
     */
    public SectionIndexer sectionIndexer;
}

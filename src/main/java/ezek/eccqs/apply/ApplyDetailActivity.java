/*
 * Shows the review history of one application case: header fields come from PublicVars.baseInfo
 * and the shared JSON object, and the history steps are drawn as a vertical timeline in a
 * ListView. onCreate builds everything once through initLayout, which fills the text rows,
 * computes successIndex from the steps' counts, then calls refreshList to bind CustomApplyAdapter
 * and fix the list height. The adapter reads mList and successIndex from the enclosing activity to
 * choose which rows and connectors are highlighted, so both must be set before refreshList runs.
 */
package ezek.eccqs.apply;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.bean.PublicVars;
import ezek.eccqs.R;
import ezek.io.JsonTool;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyDetailActivity 
extends EzekHeaderView 
{
    private  String          Tag       = "ApplyDetailActivity";
    private View layout;
    /**
     * History steps as maps, one per timeline row; each map is expected to carry a numeric string
     * under "count" and the row text under "show_text".
     */
    private List mList;
    private TextView line1_1;
    private TextView line1_2;
	private TextView line2_1;
	private TextView line3_1;
	private TextView line5_1;
    private NavigationBar nb;
    private ListView mListView;
    private CustomApplyAdapter msgAdapter;
    private String CASE_NO = "";
    /**
     * Number of leading rows drawn as completed; it stays -1 when no step has a positive count, so
     * then no row is highlighted.
     */
    private int successIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        initLayout();
 
    }
    
    protected void onResume()
    {
        super.onResume();
       
        ScrollView sc = (ScrollView) layout.findViewById(R.id.apply_scrollview);
		sc.smoothScrollTo(0, 0);
		
		PublicVars.getInstance().showVote = true;
    }
    
    private void initLayout()
    {
    	nb = new NavigationBar(this);
		nb.setBarTitle("審查履歷");
		nb.setLeftBarButton("返回");

		nb.setNavigationBarListener(this);
		contentView.addView(nb);
		
		// Inflated without a parent and added to contentView only after every field is filled; if
		// any lookup or parse below throws, the catch blocks log it and the detail layout is never
		// shown, though onResume can still scroll it.
		layout = LayoutInflater.from(this).inflate(R.layout.activity_apply_detail, null);

		line1_1 = (TextView) layout.findViewById(R.id.line1_content1);
        line1_2 = (TextView) layout.findViewById(R.id.line1_content2);
		line2_1 = (TextView) layout.findViewById(R.id.line2_content1);
		line3_1 = (TextView) layout.findViewById(R.id.line3_content1);
		line5_1 = (TextView) layout.findViewById(R.id.line5_content1);
		
		mListView = (ListView) layout.findViewById(R.id.historyListView);
       
		JSONObject jsonObject = PublicVars.getInstance().getJsonObject();
	
		try {
			Map baseInfo = PublicVars.baseInfo;
			
			line1_1.setText((String) baseInfo.get("BARCODE"));
			line1_2.setText((String) baseInfo.get("P01_NAME"));
			line5_1.setText(jsonObject.getString("REG_KIND_SHOW"));
			CASE_NO = jsonObject.getString("CASE_NO");
			String ADDR = (String) baseInfo.get("ADDR_DES");
			String LAND_DES = (String) baseInfo.get("LAND_DES");
			line2_1.setText("[地號]" + LAND_DES + "\n" + "[地址]"+ ADDR);
			
			String ACC_RLT = (String) baseInfo.get("ACC_RLT");
			String CODE_DESC = (String) baseInfo.get("CODE_DESC");
			
			// ACC_RLT picks the status colour through an HTML font tag: "052" red, "051" or "060"
			// green, any other code blue; a missing ACC_RLT throws here and the layout is not
			// shown.
			if(ACC_RLT.equals("052"))
			{
				line3_1.setText(Html.fromHtml("<font color=\"#ff1744\">" + CODE_DESC + "</font>"));	
			}
			else if(ACC_RLT.equals("051") || ACC_RLT.equals("060"))
			{
				line3_1.setText(Html.fromHtml("<font color=\"#007F00\">" + CODE_DESC + "</font>"));	
			}
			else
			{
				line3_1.setText(Html.fromHtml("<font color=\"#1958c1\">" + CODE_DESC + "</font>"));
			}

			mList = JsonTool.convertJSONArrayToList(jsonObject.getJSONArray("historyList"), null);
			
			// successIndex ends one past the last step with a positive count
			for (int i = 0; i < mList.size(); i++) 
			{
				// count arrives as a string, so a non-numeric value throws and aborts the layout.
				// Example: counts 1, 0, 2, 0 give successIndex 3, so rows 0 to 2 are drawn
				// completed, including row 1 whose own count is zero.
				if (Integer.parseInt((String)((Map)mList.get(i)).get("count")) > 0) {
				    successIndex = i+1;
				}	
			}
			
			// Must come after the successIndex loop, because the adapter reads successIndex while
			// building each row.
			this.refreshList();
				
			contentView.addView(layout);

		} 
		catch (JSONException e) {
			Log.e(Tag, "======= "+ e.toString());
			e.printStackTrace();
		}
		catch (Exception e) {
			Log.e(Tag, "======= "+ e.toString());
			e.printStackTrace();
		}
    }
    
    public void refreshList() {

		msgAdapter = new CustomApplyAdapter(this,
				mList, R.layout.activity_apply_detail_listitem, new String[] {
                        "show_text" },
				new int[] { R.id.apply_item_1 });
	
		mListView.setAdapter(msgAdapter);
	
		getListViewSize(mListView, msgAdapter);
	}
    
    /**
     * Sizes the ListView to show every row at once, so it needs no scrolling of its own. Each row
     * is built through the adapter and measured; the height set is the sum of rows, plus one
     * divider per gap, plus 80 pixels. Example: four rows of 100 px with a 2 px divider give 400 +
     * 6 + 80 = 486, while only the summed row height, 400, is returned.
     */
    public int getListViewSize(ListView myListView, CustomApplyAdapter adapter) {

		// 固定列表高度
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
		    // adapter.getCount()返回數據項的數目
		    View listItem = adapter.getView(i, null, myListView);

		    // measure(0, 0) passes MeasureSpec UNSPECIFIED on both axes, so each row reports its
		    // natural height, not one fitted to the list width.
		    listItem.measure(0, 0); // 計算子項視圖的寬高
		    totalHeight += listItem.getMeasuredHeight(); // 統計所有子項的總高度
		}

		// listView.getDividerHeight()獲取子項間分隔符佔用的高度
		// params.height最後得到整個ListView完整顯示需要的高度
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight
                + (myListView.getDividerHeight() * (adapter.getCount() - 1)) + 80;
		myListView.setLayoutParams(params);

		return totalHeight;

	}
    
    /**
     * Draws each history row as one timeline node (circle, step label and connector lines above
     * and below) coloured by the row's position relative to successIndex.
     */
    class CustomApplyAdapter extends SimpleAdapter {
        private Context customContext;
        /**
         * Step labels indexed by row position, so the history list may hold no more rows than
         * there are labels, four in either REG_KIND branch.
         */
        private String[] stop_names = new String[]{};

        public CustomApplyAdapter(Context context, List<? extends Map<String, ?>> data,
                int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);

            customContext = context;
            
            JSONObject jsonObject = PublicVars.getInstance().getJsonObject();
            try {
                String REG_KIND = jsonObject.getString("REG_KIND");
                if("A01".equals(REG_KIND) || "A02".equals(REG_KIND) || "C01".equals(REG_KIND) || "C02".equals(REG_KIND)){
                    stop_names = new String[]{"收文\n掛號" , "審查\n作業" , "陳核\n決行" , "發照"};
                }
                else{
                    stop_names = new String[]{"收文\n掛號" , "審查\n作業" , "陳核\n決行" , "發照"};
                }
            } 
            catch (Exception e) {

            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // super.getView binds show_text and may return a recycled view, which is why every
            // colour and visibility below is reset before being set for this position.
            View rowView = super.getView(position, convertView, parent);

            TextView stop_name_left = (TextView) rowView.findViewById (R.id.stop_name_left);
            LinearLayout stop_line_top_left = (LinearLayout) rowView.findViewById (R.id.stop_line_top_left);
            LinearLayout stop_line_bottom_left = (LinearLayout) rowView.findViewById (R.id.stop_line_bottom_left);
            ImageView stop_image_left = (ImageView) rowView.findViewById (R.id.stop_image_left);
            ImageView stop_image_out_left = (ImageView) rowView.findViewById (R.id.stop_image_out_left);

            TextView stop_name_right = (TextView) rowView.findViewById(R.id.stop_name_right);
            LinearLayout stop_line_top_right = (LinearLayout) rowView.findViewById(R.id.stop_line_top_right);
            LinearLayout stop_line_bottom_right = (LinearLayout) rowView.findViewById(R.id.stop_line_bottom_right);
            ImageView stop_image_out_right = (ImageView) rowView.findViewById(R.id.stop_image_out_right);
            
            LinearLayout stop_line_middle = (LinearLayout) rowView.findViewById(R.id.stop_line_middle);
            
            //預設值
            stop_line_top_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_bottom_left.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_top_right.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_bottom_right.setBackgroundColor(Color.parseColor("#aaaaaa"));
            stop_line_middle.setBackgroundColor(Color.parseColor("#aaaaaa"));
            
            stop_line_top_left.setVisibility(View.VISIBLE);
            stop_line_bottom_left.setVisibility(View.VISIBLE);
            stop_line_top_right.setVisibility(View.VISIBLE);
            stop_line_bottom_right.setVisibility(View.VISIBLE);

            // The first row hides its top connectors and the last row its bottom ones, so the
            // timeline starts and ends at a circle; with a single row only the top ones are
            // hidden, since the branches are exclusive.
            if(position == 0){
            	stop_line_top_left.setVisibility(View.GONE);
                stop_line_top_right.setVisibility(View.GONE);
            }
            else if(position == mList.size() - 1){
            	stop_line_bottom_left.setVisibility(View.GONE);
                stop_line_bottom_right.setVisibility(View.GONE);
            }
            
            
            
           // The left column and the middle line are then hidden on every row, so only the
           // right-hand circle, label and connectors are seen.
           stop_name_left.setVisibility(View.GONE);
           stop_line_top_left.setVisibility(View.GONE);
           stop_line_bottom_left.setVisibility(View.GONE);
           stop_image_left.setVisibility(View.GONE);
           stop_image_out_left.setVisibility(View.GONE);
           stop_line_middle.setVisibility(View.GONE);

            //滿足條件動態顯示
            if(position < successIndex){
            	
                //設定顏色
                stop_line_top_left.setBackgroundColor(Color.parseColor("#0277BD"));
                stop_line_middle.setBackgroundColor(Color.parseColor("#0277BD"));
                stop_line_top_right.setBackgroundColor(Color.parseColor("#0277BD"));
                stop_image_out_left.setImageResource(R.drawable.circle_view_green);
                stop_image_out_right.setImageResource(R.drawable.circle_view_green);
                stop_name_left.setTextColor(Color.parseColor("#0277BD"));
                stop_name_right.setTextColor(Color.parseColor("#0277BD"));
                
                stop_line_top_left.setBackgroundColor(Color.parseColor("#0277BD"));

                //設定底線
                if(position + 1 < successIndex){
                    stop_line_bottom_left.setBackgroundColor(Color.parseColor("#0277BD"));
                    stop_line_bottom_right.setBackgroundColor(Color.parseColor("#0277BD"));
                }
            }

            stop_name_left.setText(stop_names[position]);
            stop_name_right.setText(stop_names[position]);

            return rowView;
        }
    }

}

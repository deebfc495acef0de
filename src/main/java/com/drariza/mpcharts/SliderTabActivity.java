/*
 * A sample screen for the slide tab fragment: it builds twelve title strings and one Fragment_1
 * per title, each given its list position. Both lists go to SlideTabFragment.build in the same
 * order, so title i pairs with the page that shows id i.
 */
package com.drariza.mpcharts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drariza.cnetshopcashier.R;
import com.drariza.function.SlideTabFragment;

import java.util.ArrayList;
import java.util.List;

public class SliderTabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slidertabtest);
        
        // The fragment is declared in the layout and cast to SlideTabFragment, so the layout must
        // place that type under this id.
        SlideTabFragment slidetab= (SlideTabFragment) getSupportFragmentManager().findFragmentById(R.id.fragslidertab);
        List<String>titles=new ArrayList<String>();
        {
        	titles.add("头条");
        	titles.add("娱乐");
        	titles.add("体育");
        	titles.add("财经");
        	titles.add("热点");
        	titles.add("科技");
        	titles.add("图片");
        	titles.add("汽车");
        	titles.add("时尚");
        	titles.add("AAA");
        	titles.add("BBB");
        	titles.add("CCC");
        }
        
        List<Fragment> fragments=new ArrayList<Fragment>();
        for(int i=0;i<titles.size();i++){
        	// The list position becomes the page id, so the pages read 0 to 11.
        	Fragment f=new Fragment_1(i);fragments.add(f);
        }

        slidetab.build(fragments,titles);
    }
    
    /**
     * A static nested class with a no-argument constructor, as the fragment manager requires
     * of a page that it re-creates; its id is set only through the other constructor.
     */
    public static class Fragment_1 extends Fragment{
    	int _id=0;
    	TextView textView=null;
    	public Fragment_1(){}
    	public Fragment_1(int id){ _id=id; }

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    		// The view is inflated on each call and shows the stored id; a page re-created through
    		// the no-argument constructor shows 0.
    		View frag1view = inflater.inflate(R.layout.aboutme, container, false);
    		textView=(TextView)frag1view.findViewById(R.id.tv_info);
    		textView.setText("这是Fragment-"+_id);
			return frag1view;
    	}
    }
}

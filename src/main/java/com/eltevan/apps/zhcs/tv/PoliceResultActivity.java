/*
 * Shows query results as one text block, chosen by the type extra from the caller. For car and jsz
 * it reads a list from the carList extra, and type1 picks the title: query gives the result title
 * and any other value gives the history title. For wf it reads an Object array from datas and also
 * writes the record count. Each record becomes a set of labelled lines followed by a dashed
 * separator.
 */
package com.eltevan.apps.zhcs.tv;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltevan.apps.zhcs.tv.entity.PoliceCarEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceIllegalItemEntity;
import com.eltevan.apps.zhcs.tv.entity.PoliceJszEntity;

import java.util.List;

public class PoliceResultActivity extends BaseActivity{
	
	private final static String TAG = PoliceResultActivity.class.getSimpleName();
	
	private TextView head_title;
	
	private View viewOk;
	
	private TextView tv_result, tv_result_sum;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_police_result);
        head_title = (TextView) findViewById(R.id.head_title);
        head_title.setTypeface(null, Typeface.BOLD);
        tv_result = (TextView) findViewById(R.id.tv_result);
        tv_result_sum = (TextView) findViewById(R.id.tv_result_sum);
       
        // type and type1 are used directly with equals, so a caller must supply both for car and
        // jsz, and type for wf.
        Intent intent = getIntent();
        if(intent != null){
        	Object[] cobjs;
        	String type = intent.getStringExtra("type");
        	String strings = "";
        	// The three type checks are separate ifs, but a given value matches only one of them.
        	if(type.equals("car")){
        		String type1 = intent.getStringExtra("type1");
        		if(type1.equals("query")){
        			head_title.setText("机动车查询结果");
        		}else{
        			head_title.setText("机动车查询历史");
        		}
        		// The cast expects PoliceCarEntity elements. An empty list leaves the result text
        		// empty.
        		List<PoliceCarEntity> carList = (List<PoliceCarEntity>) intent.getSerializableExtra("carList");
        		for(int i = 0; i < carList.size(); i ++){
        			PoliceCarEntity carEntity = carList.get(i);
            		strings += "机动车序号：" + carEntity.getXh() + "\n";
            		strings += "号牌种类：" + carEntity.getHpzl() + "\n";
            		strings += "号牌号码：" + carEntity.getHphm() + "\n";
            		strings += "车辆识别代号：" + carEntity.getClsbdh() + "\n";
            		strings += "发动机号：" + carEntity.getFdjh() + "\n";
            		strings += "机动车所有人：" + carEntity.getSyr() + "\n";
            		strings += "检验有效期止：" + carEntity.getYxqz() + "\n";
            		strings += "强制报废期止：" + carEntity.getQzbfqz() + "\n";
            		// The dashes have no trailing newline, so the next record's first line follows
            		// right after them.
            		strings += "--------------------------------------------";
        		}
        		tv_result.setText(strings);
        	}
        	if(type.equals("jsz")){
        		String type1 = intent.getStringExtra("type1");
        		if(type1.equals("query")){
        			head_title.setText("驾驶证查询结果");
        		}else{
        			head_title.setText("驾驶证查询历史");
        		}
        		// PoliceJszActivity sends a one-item list for query and every stored row for
        		// history.
        		List<PoliceJszEntity> carList = (List<PoliceJszEntity>) intent.getSerializableExtra("carList");
        		for(int i = 0; i < carList.size(); i ++){
        			PoliceJszEntity jszEntity = carList.get(i);
            		strings += "姓名：" + jszEntity.getXm() + "\n";
            		strings += "身份证号码：" + jszEntity.getSfzmhm() + "\n";
            		strings += "档案编号：" + jszEntity.getDabh() + "\n";
            		strings += "累计记分：" + jszEntity.getLjjf() + "\n";
            		strings += "状态：" + jszEntity.getZt() + "\n";
            		strings += "下一体检日期：" + jszEntity.getSyrq() + "\n";
            		strings += "有效期止：" + jszEntity.getYxqz() + "\n";
            		strings += "--------------------------------------------";
        		}
        		tv_result.setText(strings);
        	}
        	if(type.equals("wf")){
        		head_title.setText("违法查询结果");
        		// Each element is cast to PoliceIllegalItemEntity. The count shown is the array
        		// length, and record numbers start at 1, so three items read 第1条 to 第3条.
        		cobjs = (Object[])intent.getSerializableExtra("datas");
        		tv_result_sum.setText("您有" + cobjs.length + "条违法记录");
            	for(int i = 0; i < cobjs.length; i ++){
            		PoliceIllegalItemEntity itemEntity = (PoliceIllegalItemEntity) cobjs[i];
            		strings += "第" + (i +1) + "条\n";
            		strings += "号牌种类：" + itemEntity.getHpzl() + "\n";
            		strings += "号牌号码：" + itemEntity.getHphm() + "\n";
            		strings += "机动车所有人：" + itemEntity.getJdcsyr() + "\n";
            		strings += "发动机号：" + itemEntity.getFdjh() + "\n";
            		strings += "发证机关：" + itemEntity.getFzjg() + "\n";
            		strings += "违法时间：" + itemEntity.getWfsj() + "\n";
            		strings += "违法地点：" + itemEntity.getWfdd() + "\n";
            		strings += "违法地址：" + itemEntity.getWfdz() + "\n";
            		strings += "违法行为：" + itemEntity.getWfxw() + "\n";
            		strings += "违法记分：" + itemEntity.getWfjf() + "\n";
            		strings += "罚款金额：" + itemEntity.getFkje() + "\n";
            		strings += "处理标记：" + itemEntity.getClbj() + "\n";
            		strings += "------------------------------------------------------";
            	}
            	tv_result.setText(strings);
        	}
        }
	}
}

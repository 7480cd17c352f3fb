/*
 * Shows the current user's own pets in a three-column grid. The grid is filled first from locally
 * stored pets, and the server list is requested at the same time. Each add, list, modify or delete
 * success reloads the stored pets on a worker thread. The result is posted back as REFRESH_DATA
 * and swapped into the adapter. A tap opens a pet, or opens the new-pet screen from the cell after
 * the last pet. A long press offers edit or delete for the pet.
 */
package cn.sydatro.tortoise.ui.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydatro.tortoise.BaseApplication;
import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.FusionMessageType.PetMessageType;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.logic.profile.IProfileLogic;
import cn.sydatro.tortoise.ui.basic.BasicActivity;

import java.util.ArrayList;
import java.util.List;

public class MyPetsActivity extends BasicActivity implements View.OnClickListener{
	private TextView mTitleTextView;
	private LinearLayout backBtn;
	private ImageView rightBtn;
	private GridView mGridView;
	private PetsGridAdapter gridAdapter;
	/**
	 * This list is shared by the adapter and both click listeners, and is replaced on every
	 * REFRESH_DATA.
	 */
	private List<PetInfo> mPetList;
	private IProfileLogic mProfileLogic;
	/**
	 * Message code 0 is posted by refreshData itself. The pet codes below come from the profile
	 * logic.
	 */
	private static final int REFRESH_DATA = 0;//刷新数据
	public  PhotoLoader mPhotoLoader;
	private AlertDialog.Builder longClickDialog;
	private AlertDialog longClickAlertDialog = null;//长按对话框
	@Override
	protected void initLogics() {
		mProfileLogic = (IProfileLogic)super.getLogicByInterfaceClass(IProfileLogic.class);
		mPhotoLoader = new PhotoLoader(this, null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_pets_activity);
		initView();
		initData();
	}
	private void initView(){
		mTitleTextView = (TextView) findViewById(R.id.title_textView);
		mTitleTextView.setText(R.string.me_mypets_txt);
		backBtn = (LinearLayout) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		backBtn.setVisibility(View.VISIBLE);
		
		rightBtn = (ImageView) findViewById(R.id.right_btn);
		rightBtn.setImageResource(R.drawable.icon_publish_selector);
		rightBtn.setOnClickListener(this);
		// The publish button is hidden, so pets are added only through the extra grid cell.
		rightBtn.setVisibility(View.GONE);
		
		mGridView = (GridView)findViewById(R.id.pets_grid);
	}
	
	private void initData(){
		// A null result becomes an empty list, so size() and get() in the listeners start from a
		// valid list.
		mPetList = mProfileLogic.getAllPets(BaseApplication.getCurrentUserId());
		if(mPetList == null) {
			mPetList = new ArrayList<PetInfo>();
		}
		gridAdapter = new PetsGridAdapter(mPetList,this);
		gridAdapter.setOwner(true);
		mGridView.setNumColumns(3);
		mGridView.setAdapter(gridAdapter);
		mGridView.setOnItemClickListener(new GridOnItemClickListner());
		mGridView.setOnItemLongClickListener(new GridOnItemLongClickListener());
		// The true flag asks for the user's own list. Its GET_PETLIST_SUCCESS reply triggers
		// refreshData below, which rereads the stored pets.
		mProfileLogic.getPetsList(BaseApplication.getCurrentUserId(), true);
	}
	
	/**
	 * getAllPets runs on a new thread. The result goes to handleStateMessage through sendMessage,
	 * and only that handler updates the adapter.
	 */
	private void refreshData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = REFRESH_DATA;
				msg.obj = mProfileLogic.getAllPets(BaseApplication.getCurrentUserId());
				sendMessage(msg);
			}
		}).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		{
			finish();
		}
			break;
		default:
			break;
		}
	}
	
	private void startActivity(String action){
		Intent intent = new Intent(action);
		startActivity(intent);
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
			case REFRESH_DATA:
			{
				if(gridAdapter != null) {
		        	// There is no empty-list fallback here. A null result makes mPetList null, and
		        	// then a tap opens the new-pet screen while a long press does nothing.
		        	mPetList = (List<PetInfo>) msg.obj;
		        	gridAdapter.setmPetsList(mPetList);
		        	gridAdapter.notifyDataSetChanged();
		        }
			}
			break;
			case PetMessageType.ADD_PET_SUCCESS:
			case PetMessageType.GET_PETLIST_SUCCESS:
			case PetMessageType.MODIFY_PET_SUCCESS:
			{
				refreshData();
			}
			break;
			case PetMessageType.DELETE_PET_SUCCESS:
				// A delete reloads the grid as well as showing the toast. A failed delete only
				// shows the toast.
				refreshData();
				Toast.makeText(getApplicationContext(), "删除成功",Toast.LENGTH_SHORT).show();
			break;
			case PetMessageType.DELETE_PET_FAIL:
				Toast.makeText(getApplicationContext(), "删除失败",Toast.LENGTH_SHORT).show();
				break;
		default:
			break;
		}
	}
	
	/**
	 * 宠物item短击事件
	 *
	 */
	private class GridOnItemClickListner implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position equal to the list size is the extra cell after the last pet. For
			// example, with 4 pets, positions 0 to 3 open a pet and position 4 opens the new-pet
			// screen.
			if(mPetList != null && position != mPetList.size()) {
				PetInfo pet = mPetList.get(position);
				Intent intent = new Intent("cn.sydatro.tortoise.VIEWPET");
				intent.putExtra("petinfo", pet);
				intent.putExtra("isFriendPet", false);
				startActivity(intent);
			}else {
				startActivity("cn.sydatro.tortoise.NEWPETS");
			}
		}
	}
	
	/**
	 * 宠物item长按事件
	 *
	 */
	private class GridOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// the cell after the last pet is the "add pet" cell
			if(mPetList == null || position >= mPetList.size()) {
				return false;
			}
			final PetInfo pet = mPetList.get(position);
			if(pet != null) {
				// One builder is reused across long presses. Its items and listener are set again
				// each time, so the listener always holds the pet just pressed.
				if (longClickDialog == null) {
					longClickDialog = new AlertDialog.Builder(MyPetsActivity.this);
				 }
				 List<String> itemList = new ArrayList<String>();
				 itemList.add(getString(R.string.pet_edit));
				 itemList.add(getString(R.string.pet_delete));
				 String[] arrayMenu = new String[itemList.size()];
				 for(int i = 0;i < itemList.size();i++){
					 arrayMenu[i] = itemList.get(i);
				 }
				 longClickDialog.setItems(arrayMenu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// The which values follow the order of itemList: 0 is edit, and any other
						// value is delete.
						if(which == 0) {//编辑
							Intent intent = new Intent("cn.sydatro.tortoise.EDITPETS");
							intent.putExtra("petinfo", pet);
							startActivity(intent);
						}else{//删除
							// Pets without an id send no request. The server result comes back as
							// DELETE_PET_SUCCESS or DELETE_PET_FAIL.
							if(pet.getPetId() != null){
								mProfileLogic.deletePetToServer(BaseApplication.getCurrentUserId(),
										pet.getPetId());
							}
						}
					}
				 });
				 longClickAlertDialog = longClickDialog.show();
				 // A tap outside the menu closes it without choosing an item.
				 longClickAlertDialog.setCanceledOnTouchOutside(true);
				// Returning true keeps the grid from also firing its normal click after the long press.
				return true;
			}
			return false;
		}
		
	}
}

/*
 * Grid adapter for a pet list in which an owner also gets one extra trailing cell, the manager
 * view, after the pets. getCount adds that cell when isOwner is set. getView shows the manager
 * view at the position equal to the list size, or whenever the list is null. Pet cells show the
 * pet's name and an avatar loaded through PhotoLoader, whose source depends on isOwner.
 */
package cn.sydatro.tortoise.ui.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sydatro.tortoise.R;
import cn.sydatro.tortoise.common.PhotoLoader;
import cn.sydatro.tortoise.common.model.PetInfo;
import cn.sydatro.tortoise.utils.ImageLoader;
import cn.sydatro.tortoise.utils.StringUtil;
import cn.sydatro.tortoise.utils.log.Logger;

import java.util.List;

public class PetsGridAdapter extends BaseAdapter {

	private static final int FACE_WIDTH = 300;
	private static final int FACE_HEIGHT = 300;
	public List<PetInfo> mPetsList;
	private Context mContext;
	private ImageLoader imageLoader;
	public PhotoLoader mPhotoLoader;
	private boolean isOwner;

	public List<PetInfo> getmPetsList() {
		return mPetsList;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller has to call it for the
	 * grid to redraw.
	 */
	public void setmPetsList(List<PetInfo> mPetsList) {
		this.mPetsList = mPetsList;
	}

	public boolean isOwner() {
		return isOwner;
	}

	/**
	 * Changes both the cell count and the avatar source, but the grid updates only after
	 * notifyDataSetChanged.
	 */
	public void setOwner(boolean isOwner) {
		this.isOwner = isOwner;
	}

	public PetsGridAdapter(List<PetInfo> petsList, Context aContext) {
		mPetsList = petsList;
		mContext = aContext;
		imageLoader = new ImageLoader(mContext);
		mPhotoLoader = new PhotoLoader(aContext, null);
	}

	@Override
	public int getCount() {
		if (mPetsList == null) {
			// For example, an owner with 3 pets gets 4 cells: positions 0–2 for the pets and 3 for
			// the manager cell. A non-owner gets 3 cells, and a null list gives 1 cell or 0.
			return !isOwner ? 0 : 1;
		} else {
			return !isOwner ? mPetsList.size() : mPetsList.size() + 1;
		}

	}

	@Override
	public Object getItem(int position) {
		if (mPetsList == null) {
			return null;
		} else {
			return mPetsList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pets_grid_list, null);
			holder = new ViewHolder();
			holder.petView = convertView.findViewById(R.id.pet_info);
			holder.petAvatar = (ImageView) convertView
					.findViewById(R.id.pet_image);
			holder.petNameTv = (TextView) convertView
					.findViewById(R.id.tv_pet_name);
			holder.managerView = convertView.findViewById(R.id.member_manager);
			holder.plusImg = (ImageView) convertView.findViewById(R.id.plus_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the owner's extra cell reaches this branch, because without isOwner getCount never
		// reaches mPetsList.size().
		if (mPetsList == null || position == mPetsList.size()) {
			holder.petView.setVisibility(View.GONE);
			holder.managerView.setVisibility(View.VISIBLE);
		} else {
			if (mPetsList != null) {
				final PetInfo item = mPetsList.get(position);
				holder.managerView.setVisibility(View.GONE);
				holder.petView.setVisibility(View.VISIBLE);
				// An empty name shows no text, not the name from the view's previous use.
				if (!StringUtil.isNullOrEmpty(item.getPetName())) {
					holder.petNameTv.setText(item.getPetName());
				} else {
					holder.petNameTv.setText("");
				}
				String imgId = item.getPetImgId();
				Logger.i("PetsGridAdapter", "imgId = " + imgId + " position= "
						+ position);
				if (!StringUtil.isNullOrEmpty(imgId)) {
					// Both branches request a 300×300 thumbnail with the default pet icon; only
					// FaceSource differs (Pet for the owner, FriendPet otherwise).
					if (isOwner) {
						mPhotoLoader.loadPhoto(
								holder.petAvatar,
								new PhotoLoader.PhotoInfo(
										PhotoLoader.FaceType.THUMBNAIL, item
												.getPetId(),
										PhotoLoader.FaceSource.Pet,
										R.drawable.icon_me_mypets,
										"http://files.example:8080/italk-ofs/downloadfile?fileId="
												+ imgId, FACE_WIDTH, FACE_HEIGHT,
												item.getPetId()));
					}else{
						mPhotoLoader.loadPhoto(
								holder.petAvatar,
								new PhotoLoader.PhotoInfo(
										PhotoLoader.FaceType.THUMBNAIL, item
												.getPetId(), PhotoLoader.FaceSource.FriendPet,
												R.drawable.icon_me_mypets,
												"http://files.example:8080/italk-ofs/downloadfile?fileId="
												+ imgId , FACE_WIDTH, FACE_HEIGHT, item.getPetId()));
					}


				} else {
					// Without an image id the default icon is set, so a recycled cell does not
					// keep another pet's avatar.
					holder.petAvatar.setImageResource(R.drawable.icon_me_mypets);
				}

			}

		}
		return convertView;
	}

	private static class ViewHolder {
		private ImageView petAvatar;
		private TextView petNameTv;
		private View managerView;
		private View petView;
		private ImageView plusImg;
	}

}

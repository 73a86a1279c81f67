/*
 * Shows a progress dialog built from a layout and configured through chained setters that fill a
 * Bundle, which later becomes the fragment's arguments. show() dismisses the dialog registered
 * under the current TAG, replaces the static TAG with a new time-based value, turns resource-id
 * keys into text and adds the fragment under that tag. The static dismissCurrent and setProgress
 * find the shown dialog through the same TAG. onCreateDialog reads the arguments to set the text,
 * its visibility and cancelability, and onCancel reports to the optional listener.
 */
package cn.drabevex.watermark.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewFindUtils;
import cn.drabevex.easyandroid.util.BundleUtils;
import cn.drabevex.easyandroid.util.LogUtils;
import cn.drabevex.easyandroid.util.character.Spanny;
import cn.drabevex.easyandroid.util.system.ActivityUtils;
import cn.drabevex.watermark.R;

public class ProgressDialogFragment extends AppCompatDialogFragment {
	/**
	 * Static and reassigned by each show, so it names only the most recently shown dialog.
	 */
	public static String TAG="ProgressDialogFragment";

	protected Bundle bundle = new Bundle();
	protected OnClickListener cancelListener;

	public static ProgressDialogFragment newInstance(){
		return new ProgressDialogFragment();
	}

	public static void dismissCurrent(EasyActivity activity){
		if (activity != null) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
			if (fragment != null && fragment instanceof ProgressDialogFragment) {
				ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
				if (progressDialogFragment.getDialog() != null
						&& progressDialogFragment.getDialog().isShowing()) {
					progressDialogFragment.dismissAllowingStateLoss();
				}
			}
		}
	}

	public static void setProgress(EasyActivity activity,int progress) {
		if (activity != null) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
			if (fragment != null && fragment instanceof ProgressDialogFragment) {
				ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
				// Writes the number as text into the rate view. getDialog() is dereferenced, so
				// this works only after the dialog has been created.
				ViewFindUtils.setText(progressDialogFragment.getDialog().getWindow().getDecorView(),
						R.id.progress_dialog_rate, progress+"");
			}
		}
	}

	public ProgressDialogFragment text(CharSequence text){
		bundle.putCharSequence("text",text);
		return this;
	}

	public ProgressDialogFragment text(int textId){
		bundle.putInt("textId",textId);
		return this;
	}

	public ProgressDialogFragment cancelable(boolean cancelable){
		bundle.putBoolean("cancelable",cancelable);
		return this;
	}

	public ProgressDialogFragment cancelListener( OnClickListener clickListener){
		this.cancelListener = clickListener;
		// Setting a listener also forces cancelable to true in the arguments.
		bundle.putBoolean("cancelable",true);
		return this;
	}

	public void show(EasyActivity activity) {
		if (!ActivityUtils.isDestroyed(activity)) {
			dismissCurrent(activity);
			TAG=System.currentTimeMillis()+"";
			// resolve "...sId" / "...Id" resource keys into their text values
			for(String key:bundle.keySet()){
				if(!TextUtils.isEmpty(key) && (key.endsWith("sId"))){
					String realKey=key.substring(0,key.length()-2);
					this.bundle.putCharSequenceArray(realKey,activity.getResources().getStringArray(this.bundle.getInt(key,0)));
				}else if(!TextUtils.isEmpty(key) && (key.endsWith("Id"))){
					String realKey=key.substring(0,key.length()-2);
					this.bundle.putCharSequence(realKey,activity.getString(this.bundle.getInt(key,0)));
				}
			}
			this.setArguments(bundle);
			try {
				FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
				// Adds the fragment synchronously; any exception is logged rather than thrown.
				fragmentTransaction.add(this, TAG);
				fragmentTransaction.commitNowAllowingStateLoss();
			} catch (Exception e) {
				LogUtils.e(e, e.getMessage());
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog_layout, null);
		// The text view is hidden when "text" resolves to empty with an empty Spanny as the
		// fallback; the next line still sets the loading string, but the view stays hidden.
		if(TextUtils.isEmpty(BundleUtils.getExtra(getArguments(),"text",new Spanny()))){
			ViewFindUtils.setVisible(view,R.id.progress_dialog_text,false);
		}
		ViewFindUtils.setTextFt(view,R.id.progress_dialog_text,BundleUtils.getExtra(getArguments(),"text",new Spanny(getString(cn.drabevex.android.R.string.loading))));
		// The dialog is cancelable when a listener is set or the argument is true; a missing
		// argument falls back to true.
		setCancelable(cancelListener!=null || BundleUtils.getExtra(getArguments(),"cancelable",true));
		AppCompatDialog dialog=new AppCompatDialog(getContext(), cn.drabevex.android.R.style.EasyAndroid_Dialog_Translucent);
		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if(cancelListener!=null){
			// Reported as BUTTON_NEUTRAL. A listener makes the dialog cancelable, whatever
			// cancelable() said, so every cancel reaches it.
			cancelListener.onClick(ProgressDialogFragment.this,DialogInterface.BUTTON_NEUTRAL);
		}
	}

	public interface OnClickListener{
		void onClick(ProgressDialogFragment dialog,int which);
	}
}

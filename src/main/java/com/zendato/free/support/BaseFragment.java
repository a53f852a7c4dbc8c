/*
 * Base fragment that inflates a layout id passed in its arguments and keeps the activity it is
 * attached to, exposing it as an OnFragmentInteractionListener when the activity implements that
 * interface. withLayoutResId must run before the fragment is added, since onCreate reads the id
 * from the arguments.
 */
package com.zendato.free.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendato.free.App;
import com.zendato.free.models.DownloadResponse;

public class BaseFragment extends Fragment
{

	protected OnFragmentInteractionListener listener;


	protected int layoutResId;
	protected Context attachedContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("layoutResId")) {
			layoutResId = getArguments().getInt("layoutResId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If no id was given, layoutResId stays 0 and inflating it throws.
		return inflater.inflate(layoutResId, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachedContext = activity;
		if (attachedContext instanceof OnFragmentInteractionListener) {
			listener = (OnFragmentInteractionListener) attachedContext;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Only the listener is cleared on detach; attachedContext keeps the old activity.
		listener = null;
	}

	public BaseFragment withLayoutResId(int resId) {
		// Replaces any earlier arguments with a bundle holding only the layout id, and returns
		// this for chaining.
		Bundle bundle = new Bundle();
		bundle.putInt("layoutResId", resId);
		setArguments(bundle);
		return this;
	}

	public interface OnFragmentInteractionListener {
		void onFragmentResult(String requestTag, DownloadResponse downloadResponse);
	}


	protected App getApp() {
		if (getActivity() == null) return null;
		return (App) getActivity().getApplication();
	}


}

/*
 * Inflates the assist tab's layout and registers this fragment as the click listener of three
 * rows. onClick maps each row id to the activity it starts with an explicit intent. The fragment
 * keeps only its root view and does nothing with forwarded messages.
 */
package com.ixvera.launchersub.app.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvera.launchersub.R;
import com.ixvera.launchersub.app.family.find.BlackListActivity;
import com.ixvera.launchersub.app.family.find.PermissionListActivity;
import com.ixvera.launchersub.app.family.find.RelativesPositionActivity;
import com.ixvera.launchersub.framework.base.BaseFragment;

/**
 * Assist tab ("协助"): entries to the relatives' positions, the blacklist and the permission
 * (white) list.
 */
public class AssistFragment extends BaseFragment
{
	private View rootLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment's container adds the returned view itself;
		// attaching it here would add it twice.
		rootLayout = inflater.inflate(R.layout.fragment_assist_layout, container, false);

		rootLayout.findViewById(R.id.assit_position_rl).setOnClickListener(this);
		rootLayout.findViewById(R.id.assit_black_rl).setOnClickListener(this);
		rootLayout.findViewById(R.id.assit_authorize_rl).setOnClickListener(this);

		return rootLayout;
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first, then the row switch runs.
		super.onClick(v);
		// An id with no case starts nothing.
		switch(v.getId())
		{
			case R.id.assit_position_rl:
				startActivity(new Intent(mActivity, RelativesPositionActivity.class));
				break;
			case R.id.assit_black_rl:
				startActivity(new Intent(mActivity, BlackListActivity.class));
				break;
			case R.id.assit_authorize_rl:
				startActivity(new Intent(mActivity, PermissionListActivity.class));
				break;
		}
	}

	/**
	 * Left empty because this tab reacts to no forwarded message.
	 */
	@Override
	public void handleStateSendMessage(Message msg)
	{

	}
}

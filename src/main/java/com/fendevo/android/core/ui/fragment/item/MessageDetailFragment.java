/*
 * Shows a Message item in its own layout and picks a presenter from the "incrowd.defines.LAYOUT"
 * argument. Both presenters get the MessageProvider from DataProviderHolder along with the menu
 * and item.
 */
package com.fendevo.android.core.ui.fragment.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvodex.incrowd.android.framework.R;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.MessageProvider;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.model.Message;
import com.fendevo.android.core.presenters.ItemDetailPresenter;
import com.fendevo.android.core.presenters.impl.MessageDetailPresenterImpl;
import com.fendevo.android.core.presenters.impl.MessageSingleItemPresenterImpl;

/**
 * A UI for a Message item.
 */
public class MessageDetailFragment extends ItemDetailFragment<Message> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_message_detail, container, false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ItemDetailPresenter<Message> createPresenter(Menu menu, Message item) {
		// "_detail", in any case, selects MessageDetailPresenterImpl. Any other value, or a
		// missing argument (read as ""), selects MessageSingleItemPresenterImpl.
		return true == getArguments().getString("incrowd.defines.LAYOUT", "").equalsIgnoreCase("_detail")?
				new MessageDetailPresenterImpl(DataProviderHolder.getInstance().get(MessageProvider.class), menu, item) : 
				new MessageSingleItemPresenterImpl(DataProviderHolder.getInstance().get(MessageProvider.class), menu, item);

	}

}

package com.fendevo.android.core.ui.fragment.item;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.incrowd.android.framework.R;
import com.welvodex.incrowd.android.framework.utils.DateTimeUtils;
import com.fendevo.android.core.app.DataProviderHolder;
import com.fendevo.android.core.dataproviders.EventProvider;
import com.fendevo.android.core.model.Event;
import com.fendevo.android.core.model.Menu;
import com.fendevo.android.core.presenters.ItemListPresenter;
import com.fendevo.android.core.presenters.impl.EventListPresenterImpl;
import com.fendevo.android.core.ui.adapters.ContentAdapter;
import com.fendevo.android.core.ui.adapters.ItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventListFragment extends ItemListFragment<Event, EventListFragment.EventContent> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setEmptyText(getString(R.string.events_noEvents));
    }

    @Override
    protected ItemListPresenter<Event> createPresenter() {
        return new EventListPresenterImpl(DataProviderHolder.getInstance().get(EventProvider.class), getMenu(), getPendingRouteId());
    }

    @Override
    protected ItemAdapter<Event, EventContent, ?> createAdapter() {
        // The adapter starts empty; rows are supplied later from convertToContentRows().
        return new ItemAdapter<Event, EventContent, EventViewHolder>(getActivity(), R.layout.lib_row_event, getMenu(), new ArrayList<EventContent>(), EventViewHolder.class);
    }

    @Override
    protected List<EventContent> convertToContentRows(List<Event> events) {
        ArrayList<EventContent> rows = new ArrayList<EventContent>();

        // A null list yields an empty row list.
        if (events != null) {
            // -1 means no month seen yet; Calendar.MONTH values run from 0 to 11.
            int currentMonth = -1;
            final int count = events.size();
            for(int i = 0; i < count; i++) {
                final Event event = events.get(i);
                boolean showHeader = false;
                // The first event always gets a header.
                if((-1 >= currentMonth) || (currentMonth != DateTimeUtils.getFieldFromDate(Calendar.MONTH, event.getDate()))) {
                    currentMonth = DateTimeUtils.getFieldFromDate(Calendar.MONTH, event.getDate());
                    showHeader = true;
                }
                EventContent row = new EventContent(event, showHeader);
                rows.add(row);
            }
        }


        return rows;
    }

    public static class EventContent implements ContentAdapter.Content<Event> {
        Event event;
        boolean showHeader;
        public EventContent(Event event, boolean showHeader) {
            this.event = event;
            this.showHeader = showHeader;
        }

        @Override
        public Event getContent() {
            return event;
        }
    }

    public static class EventViewHolder extends ItemAdapter.ItemViewHolder<EventContent> {
        private TextView mHeader;
        private TextView mTitle;
        private TextView mDate;
        private TextView mDateIconLabel;
        private ImageView mDateIconImage;
        private ImageView mPushPriority;

        public EventViewHolder(View row) {
            super(row);
            // Views are looked up once per inflated row and then reused on recycling.
            mHeader = (TextView) row.findViewById(R.id.lib_row_event_header);
            mTitle = (TextView) row.findViewById(R.id.lib_row_event_title);
            mDate = (TextView) row.findViewById(R.id.lib_row_event_date);
            mDateIconLabel = (TextView) row.findViewById(R.id.lib_row_event_icon_label);
            mDateIconImage = (ImageView) row.findViewById(R.id.lib_row_event_icon_image);
            mPushPriority = (ImageView) row.findViewById(R.id.lib_row_event_push);
        }

        @Override
        public void populateFrom(Context c, Menu menu, EventContent row) {
            // The header text is always set, so a recycled row never keeps another month's label.
            mHeader.setText(DateFormat.format("MMMM yyyy", row.getContent().getDate()));
            mHeader.setVisibility(row.showHeader ? View.VISIBLE : View.GONE);
            mTitle.setText(row.getContent().getTitle());
            String dateString = DateTimeUtils.timeStringFromDate(c, row.getContent().getDate());
            mDate.setText(dateString);
            // Concatenating with "" passes text; setText(int) would treat the number as a resource
            // id.
            mDateIconLabel.setText("" + DateTimeUtils.getDaysFromDate(row.getContent().getDate(), Calendar.DAY_OF_MONTH));
            mPushPriority.setVisibility((true == row.getContent().wasPush()) ? View.VISIBLE : View.GONE);

            // Events marked as read get the "did read" colors and icon.
            if(true == row.getContent().getFlagMarkedAsRead()) {
                mTitle.setTextColor(c.getResources().getColorStateList(R.color.textcolor_row_title_did_read));
                mDate.setTextColor(c.getResources().getColorStateList(R.color.textcolor_row_subtitle_did_read));
                mDateIconImage.setImageResource(R.drawable.ic_cell_event_did_read);
            } else {
                mTitle.setTextColor(c.getResources().getColorStateList(R.color.textcolor_row_title));
                mDate.setTextColor(c.getResources().getColorStateList(R.color.textcolor_row_subtitle));
                mDateIconImage.setImageResource(R.drawable.ic_cell_event);
            }
        }
    }
}

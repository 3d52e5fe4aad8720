package com.dalsabex.prometheus.core.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalsabex.prometheus.core.PrometheusApp;
import com.dalsabex.prometheus.core.model.Card;
import com.dalsabex.prometheus.core.model.RegionListItem;
import com.dalsabex.prometheus.core.ui.ImageLoader;

import de.thieme.prometheus.LernKarten.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows run in this order: selected cards, quiz types, quiz start, then the purchase entry. Section
 * headlines map to row positions computed from the same counts.
 */
public class SectionedCardAdapter extends BaseAdapter implements SectionIndexer {

    // Stores a reference to the context
    private final PrometheusApp context;
    private List<RegionListItem> rows;
    private String[] headlines;
    private Map<String, Integer>  headlinePositions;

    /**
     * Creates a new instance of this class.
     *
     * @param context The Application context
     * @param selectedCardIds A hash containing the selected cards
     * @param quizTypes The different quiz types to display
     * @param hideStartAndPurchase Whether the quiz start and purchase entries are left out
     */
    public SectionedCardAdapter(PrometheusApp context, ArrayList<Integer> selectedCardIds,  Map<String, Integer> quizTypes, boolean hideStartAndPurchase) {
        // Register the provided parameters
        this.context = context;

        buildRows(selectedCardIds, quizTypes, hideStartAndPurchase);

        buildHeadlines(selectedCardIds, quizTypes);
    }


    /**
     * Example with 3 cards, 2 quiz types and hideStartAndPurchase false: rows 0-2 are cards, 3-4 quiz
     * types, 5 quiz start, 6 purchase. With no selected cards the list stays empty.
     */
    private void buildRows(ArrayList<Integer> selectedCardIds, Map<String, Integer> quizTypes, boolean hideStartAndPurchase){
        // Initialize the list of rows
        this.rows = new ArrayList<RegionListItem>();

        // Only add rows if cards have been selected
        if(!selectedCardIds.isEmpty()) {
            // Show the currently selected cards and make sure that these cards can be displayed as a candidate for a quizlet
            for (Integer item : selectedCardIds) {
                // Every id must resolve to a card, since a null card would throw at card.title.
                Card card = this.context.database.cards.findByOrdinal(item);
                RegionListItem row = new RegionListItem(RegionListItem.RegionListItemType.CARD, card.title);
                row.setSubTitle(card.subtitle);
                row.setResourceId(card.ordinal);
                this.rows.add(row);
            }

            // Show the quiz types that can be added to be triggered as part of a quiz
            for (String item : quizTypes.keySet()) {
                Integer iconId = quizTypes.get(item);
                RegionListItem row = new RegionListItem(RegionListItem.RegionListItemType.QUIZ_TYPE_ACTION, item);
                row.setResourceId(iconId);
                this.rows.add(row);
            }

            if (!hideStartAndPurchase) {
                // Do not show the quiz start button if there are no cards available
                if (!this.rows.isEmpty()) {
                    // Show the quiz start action only when cards have been selected
                    this.rows.add(new RegionListItem(RegionListItem.RegionListItemType.QUIZ_START, context.getString(R.string.quiz_starten)));
                }
            }
        }

        // The purchase row is added only when other rows exist, so an empty selection shows
        // nothing at all.
        if (!hideStartAndPurchase) {
            // Do not show the in-app purchase button if there are no cards available
            if (!this.rows.isEmpty()) {
                // Use a field to show the end of the cards that are available and also allows
                // the in-app purchase button to be part of the list and be clickable
                this.rows.add(new RegionListItem(RegionListItem.RegionListItemType.IN_APP_PURCHASE, context.getString(R.string.weitere_karten_kaufen)));
            }
        }
    }

    /**
     * These positions must match the row layout from buildRows. Example with 3 cards and 2 quiz
     * types: 0, 3, 5, 6, which are the first card, first quiz type, quiz start and purchase rows.
     * The "no_headline" strings serve only as section names and map keys.
     */
    private void buildHeadlines(ArrayList<Integer> selectedCardIds, Map<String, Integer> quizTypes){
        this.headlinePositions = new HashMap<String, Integer>();
        // Do not show the selected cards headline if there are no cards available, only add if cards have been selected
        if(!selectedCardIds.isEmpty()) {
            headlines = new String[4];
            headlines[0] = "no_headline_0";
            headlinePositions.put("no_headline_0",0);
            headlines[1] = context.getString(R.string.diese_karten_aendern_auf);
            // The selected-cards count is the index of the first quiz type row.
            headlinePositions.put(context.getString(R.string.diese_karten_aendern_auf), selectedCardIds.size());
            headlines[2] = "no_headline_1";
            headlinePositions.put("no_headline_1", selectedCardIds.size() + quizTypes.size());
            headlines[3] = "no_headline_2";
            headlinePositions.put("no_headline_2", selectedCardIds.size() + quizTypes.size() + 1);
        }
        else{
            headlines = new String[1];
            headlines[0] = "no_headline";
            headlinePositions.put("no_headline",0);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return this.rows.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int position) {
        return this.rows.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the region list adapter item for the current position
        RegionListItem item = (RegionListItem) this.getItem(position);

        View view = null;
        // The field is used to store additional information for the view.
        Integer type = null;

        switch (item.getType()) {

            case QUIZ_TYPE_ACTION:
                // Use different views for creating the margin between the action section for adding
                // the quiz to the card section
                if (this.headlinePositions.containsValue(position)) {
                    view = LayoutInflater.from(this.context).inflate(R.layout.view_standard_list_item_top, parent, false);
                    TextView headline = (TextView) view.findViewById(R.id.headline);
                    headline.setVisibility(View.VISIBLE);
                    headline.setText(this.headlines[1]);
                }
                else{
                    view = LayoutInflater.from(this.context).inflate(R.layout.view_standard_list_item, parent, false);
                }
                // Set background for the list elements depending on position of the element
                view.findViewById(R.id.standard_list_item).setBackgroundResource(R.drawable.list_item_background_middle);

                // Scaling of images in the imageview. Set an equal padding on left and right side of the imageview.
                ImageView type_icon = (ImageView) view.findViewById(R.id.icon);
                int padding = context.getResources().getDimensionPixelSize(R.dimen.element_margin);
                type_icon.setPadding(padding, 0, padding, 0);

                TextView type_label = (TextView) view.findViewById(R.id.label);
                TextView type_value = (TextView) view.findViewById(R.id.value);
                type_value.setVisibility(View.INVISIBLE);
                type_label.setText(item.getTitle());
                type_icon.setImageDrawable(this.context.getResources().getDrawable(item.getResourceId()));
                // The tag value 0, 1 or 2 comes from the ampel icon. Any other icon falls back to
                // 0.
                if(item.getResourceId() == R.drawable.ampel_0){
                    type = 0;
                }else if(item.getResourceId() == R.drawable.ampel_1){
                    type = 1;
                }else if(item.getResourceId() == R.drawable.ampel_2){
                    type = 2;
                }else{
                    type = 0;
                }
                break;

            // Display the quiz start button using a different look and feel
            case QUIZ_START:
                view = LayoutInflater.from(this.context).inflate(R.layout.view_standard_list_item_top, parent, false);
                // Set background for the list elements depending on position of the element
                view.findViewById(R.id.standard_list_item).setBackgroundResource(R.drawable.list_item_background_middle);

                ImageView start_icon = (ImageView) view.findViewById(R.id.icon);
                TextView  start_label = (TextView) view.findViewById(R.id.label);
                TextView  start_value = (TextView) view.findViewById(R.id.value);
                start_icon.setVisibility(View.INVISIBLE);
                start_value.setVisibility(View.INVISIBLE);
                start_label.setText(item.getTitle());
                break;

            // Display a selected card
            case CARD:
                view = LayoutInflater.from(this.context).inflate(R.layout.view_doubleline_standard_list_item, parent, false);
                // Set background for the list elements depending on position of the element
                view.findViewById(R.id.standard_list_item).setBackgroundResource(R.drawable.list_item_background_middle);

                ImageView icon = (ImageView) view.findViewById(R.id.icon);
                TextView topLabel = (TextView) view.findViewById(R.id.top_label);
                TextView subLabel = (TextView) view.findViewById(R.id.sub_label);

                topLabel.setText(item.getTitle());
                subLabel.setText(item.getSubTitle());

                Bitmap thumbnail = ImageLoader.loadThumbnail(item.getResourceId(), context);
                icon.setImageBitmap(thumbnail);

                // Store the resource id associated with this view item
                type = item.getResourceId();
                break;

            // Display the in-app purchase button using a different look and feel
            case IN_APP_PURCHASE:
                view = LayoutInflater.from(this.context).inflate(R.layout.view_standard_list_item_top, parent, false);
                // Set background for the list elements depending on position of the element
                view.findViewById(R.id.standard_list_item).setBackgroundResource(R.drawable.list_item_background_middle);

                ImageView purchase_icon = (ImageView) view.findViewById(R.id.icon);
                TextView  purchase_label = (TextView) view.findViewById(R.id.label);
                TextView  purchase_value = (TextView) view.findViewById(R.id.value);
                purchase_icon.setVisibility(View.INVISIBLE);
                purchase_value.setVisibility(View.INVISIBLE);
                purchase_label.setText(item.getTitle());
                break;

            // Returns convertView unchanged, which may be null.
            default:
                // Just tell the world, that there is no view available for the specified item
                return convertView;
        }
        // For quiz start and purchase rows the tag is null, so whatever reads the tag must accept
        // null.
        view.setTag(type);
        return view;
    }

    /**
     * A section inside the array returns its stored position. A section at or past the end clamps
     * to the last headline. Example: with four headlines, section 7 returns the position of
     * headlines[3].
     */
    @Override
    public int getPositionForSection(int section) {
        //Es muss immer die letzte Section oder die erste genommen werden
        int returnValue = 0;
        if(section < headlines.length){
            Integer headerFrom = this.headlinePositions.get(headlines[section]);
            returnValue = headerFrom.intValue();
        }else if(section >= headlines.length){
            Integer headerFrom = this.headlinePositions.get(headlines[headlines.length-1]);
            returnValue = headerFrom.intValue();
        }
        else if (section < 0){
            Integer headerFrom = this.headlinePositions.get(headlines[0]);
            returnValue = headerFrom.intValue();
        }
        return returnValue;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return this.headlines;
    }
}

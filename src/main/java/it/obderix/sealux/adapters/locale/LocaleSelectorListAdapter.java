/*
 * Shows language codes as selectable rows, each with a translated label, an optional flag image
 * and a tick on the currently selected language. The code drives all three: it is compared with
 * the selected code, inserted into a remote flag image path, and passed to the I18N manager, whose
 * callback fills the label. Tapping a row reports its code through OnSelectedLanguage when a
 * listener has been set.
 */
package it.obderix.sealux.adapters.locale;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import it.obderix.arca.R;
import it.obderix.sealux.ArcaApp;
import it.obderix.sealux.helpers.i18nmanager.OnTranslate;
import it.obderix.sealux.utils.LinkUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleSelectorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static Logger Log = LoggerFactory.getLogger(LocaleSelectorListAdapter.class.getSimpleName());
    private static void DEBUG(String mess) { Log.debug(mess); }
    private static void ERROR(String mess) { Log.error(mess); }
    private static void ERROR(String mess, Throwable th) { Log.error(mess, th); }

    /**
     * Row order and count come straight from this list.
     */
    private List<String> mLanguageList;
    private boolean mUseImage;
    /**
     * Compared with each row's code through equals, so it must not be null.
     */
    private String mSelectedLang;

    private OnSelectedLanguage mListener = null;

    public LocaleSelectorListAdapter(
            List<String> languageList, boolean useImages, String selectedLang
    ) {
        mLanguageList = languageList;
        mUseImage = useImages;
        mSelectedLang = selectedLang;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one row type exists, so viewType is ignored.
        return new LanguageViewHolder(getItemView(parent, R.layout.localeselector_list_item));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String language = mLanguageList.get(position);
        // Holders created above are always LanguageViewHolder; the check guards the cast.
        if (holder instanceof LanguageViewHolder) {
            final LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            SimpleDraweeView localeItemImage = languageViewHolder.getLocaleItemImage();
            ImageView localeSelectedImage = languageViewHolder.getLocaleSelectedImage();

            // show selected icon if the language is selected
            if (mSelectedLang.equals(language))
                localeSelectedImage.setVisibility(View.VISIBLE);
            else
                localeSelectedImage.setVisibility(View.INVISIBLE);

            // check if can use remote image or hide flag icon
            if (!mUseImage)
                localeItemImage.setVisibility(View.GONE);
            else {
                // The flag path is built from the code, e.g. "it" gives
                // "/remotes/it/__locale_flag__.png". An empty link from LinkUtil hides the flag
                // instead of leaving an empty view.
                String imagePath = String.format("/remotes/%s/__locale_flag__.png", language);
                localeItemImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                String imageLink = LinkUtil.getLink(imagePath, "");
                if (!imageLink.isEmpty()) {
                    // Removes any background drawable so that only the loaded image shows.
                    localeItemImage.setBackground(null);
                    localeItemImage.setImageURI(imageLink);
                    localeItemImage.setVisibility(View.VISIBLE);
                } else
                    localeItemImage.setVisibility(View.GONE);
            }

            // get locale label
            ArcaApp.get().getI18NManager().getGenericString(language, new OnTranslate(this) {
                // The label arrives through this callback rather than as a return value, so the
                // row text is set whenever the translation completes.
                @Override
                public void translated(String key) {
                    languageViewHolder.getLocaleItemText().setText(key);
                }
            });

            // add listener
            languageViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener also works when called
                    // after rows are bound.
                    if (mListener != null)
                        mListener.OnSelectLanguage(language);
                }
            });
        }
    }

    /**
     * attachToRoot false lets RecyclerView attach the row itself, while the parent still supplies
     * layout params.
     */
    private View getItemView(ViewGroup parent, int layoutRes){
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemCount() {
        return mLanguageList.size();
    }

    public void setListener(OnSelectedLanguage listener) {
        mListener = listener;
    }

    /**
     * Looks up each of the three widgets once per created row, not on every bind.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private SimpleDraweeView localeItemImage;
        private TextView localeItemText;
        private ImageView localeSelectedImage;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            // init widget
            localeItemText = (TextView) this.itemView.findViewById(R.id.locale_selector_item_text);
            localeItemImage = (SimpleDraweeView) this.itemView.findViewById(R.id.locale_selector_item_image);
            localeSelectedImage = (ImageView) this.itemView.findViewById(R.id.locale_selector_item_tick);
        }

        public SimpleDraweeView getLocaleItemImage() {
            return localeItemImage;
        }

        public TextView getLocaleItemText() {
            return localeItemText;
        }

        public View getItemView() {
            return itemView;
        }

        public ImageView getLocaleSelectedImage() {
            return localeSelectedImage;
        }
    }
}

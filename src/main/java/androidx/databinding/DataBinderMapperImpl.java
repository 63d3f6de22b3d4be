package androidx.databinding;

import android.view.View;

import com.bengalishaadi.android.R;
import com.zalvara.android.databinding.ActivityMatches2Binding;
import com.zalvara.android.databinding.FragmentMeetFeedbackBinding;

/**
 * The mapper DataBindingUtil loads by name: layout id to data binding, as the data binding
 * compiler would write it for the app's two data binding layouts. Their bound root carries the
 * tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final String TAG_ACTIVITY_MATCHES_2 = "layout/activity_matches_2_0";
    private static final String TAG_FRAGMENT_MEET_FEEDBACK = "layout/fragment_meet_feedback_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        if (layoutId == R.layout.activity_matches_2) {
            if (TAG_ACTIVITY_MATCHES_2.equals(tag)) {
                return new ActivityMatches2Binding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_matches_2 is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.fragment_meet_feedback) {
            if (TAG_FRAGMENT_MEET_FEEDBACK.equals(tag)) {
                return new FragmentMeetFeedbackBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_meet_feedback is invalid. Received: " + tag);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Both layouts bind a single root view.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (TAG_ACTIVITY_MATCHES_2.equals(tag)) {
            return R.layout.activity_matches_2;
        }
        if (TAG_FRAGMENT_MEET_FEEDBACK.equals(tag)) {
            return R.layout.fragment_meet_feedback;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No layout declares binding variables through BR ids.
        return null;
    }
}

// The binding of layout/fragment_post_booking_refund.xml (what the data binding build step would
// generate): its views, the refund box and the help row as included bindings, and its variable.
package oi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse;

public class FragmentPostBookingRefundBinding extends ViewDataBinding {

    /** The refund box: its content and texts. */
    public static class RefundInfo {
        public final View layoutRefundInfo;
        public final TextView tvTitle;
        public final TextView tvDescription;
        public final TextView tvInfoLink;
        public final TextView tvVideoLink;

        RefundInfo(View root) {
            layoutRefundInfo = root.findViewById(R.id.layout_refund_info);
            tvTitle = root.findViewById(R.id.tv_title);
            tvDescription = root.findViewById(R.id.tv_description);
            tvInfoLink = root.findViewById(R.id.tv_info_link);
            tvVideoLink = root.findViewById(R.id.tv_video_link);
        }
    }

    /** The help row. */
    public static class Help {
        public final TextView tvHelp;

        Help(View root) {
            tvHelp = root.findViewById(R.id.tv_help);
        }
    }

    public final RefundInfo clContainerRefundInfo;
    public final Button modifySearch;
    public final Help layoutHelp;
    private PostBookResponse postBookResponse;

    public FragmentPostBookingRefundBinding(View root) {
        super(null, root, 0);
        clContainerRefundInfo = new RefundInfo(root.findViewById(R.id.cl_container_refund_info));
        modifySearch = root.findViewById(R.id.modify_search);
        layoutHelp = new Help(root.findViewById(R.id.layout_help));
    }

    public void setPostBookResponse(PostBookResponse postBookResponse) {
        this.postBookResponse = postBookResponse;
    }

    public PostBookResponse getPostBookResponse() {
        return postBookResponse;
    }

    public static FragmentPostBookingRefundBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentPostBookingRefundBinding(inflater.inflate(R.layout.fragment_post_booking_refund, parent, attachToParent));
    }
}

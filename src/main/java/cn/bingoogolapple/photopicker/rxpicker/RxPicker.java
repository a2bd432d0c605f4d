package cn.bingoogolapple.photopicker.rxpicker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.photopicker.rxpicker.utils.PickerConfig;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens bga-photopicker's BGAPhotoPickerActivity and gives the paths of the chosen photos as an
 * Observable that emits once: an empty list when the user backs out without choosing.
 */
public class RxPicker {
    private final PickerConfig config = new PickerConfig();

    public static RxPicker of() {
        return new RxPicker();
    }

    public RxPicker maxChooseCount(int maxChooseCount) {
        config.setMaxChooseCount(maxChooseCount);
        return this;
    }

    public RxPicker cameraFileDir(File takePhotoDir) {
        config.setTakePhotoDir(takePhotoDir);
        return this;
    }

    /**
     * Starts the picker from a hidden fragment added to the activity, which receives its result.
     */
    public Observable<ArrayList<String>> start(Activity activity) {
        PickerFragment fragment = new PickerFragment();
        FragmentManager fragmentManager = activity.getFragmentManager();
        // executePendingTransactions attaches the fragment right away. startActivityForResult on a
        // fragment that is not yet attached throws.
        fragmentManager.beginTransaction().add(fragment, PickerFragment.TAG).commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        fragment.startActivityForResult(BGAPhotoPickerActivity.newIntent(activity, config.getTakePhotoDir(),
                config.getMaxChooseCount(), config.getSelectedPhotos(), config.isPauseOnScroll()),
                PickerFragment.REQUEST_CODE);
        // A PublishSubject replays nothing, so only observers subscribed by the time
        // onActivityResult runs get the list.
        return fragment.result;
    }

    /**
     * Hidden fragment that hands the picker's result to the subscriber and then removes itself.
     */
    public static class PickerFragment extends Fragment {
        static final String TAG = "RxPicker";
        static final int REQUEST_CODE = 0x5a1;

        final PublishSubject<ArrayList<String>> result = PublishSubject.create();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results for other request codes that reach this fragment are ignored and leave the
            // subject open.
            if (requestCode != REQUEST_CODE) {
                return;
            }
            ArrayList<String> photos = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                photos = BGAPhotoPickerActivity.getSelectedImages(data);
            }
            // A cancel, missing data or a null list from the picker all become an empty list, so
            // the subscriber always gets exactly one item and then completion.
            result.onNext(photos == null ? new ArrayList<String>() : photos);
            result.onComplete();
            // The fragment removes itself after emitting, so repeated starts do not pile up hidden
            // fragments.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

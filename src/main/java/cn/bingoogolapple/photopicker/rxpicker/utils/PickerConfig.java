/*
 * Holds the settings for one photo-picking session: the folder for camera shots, whether image
 * loading pauses while the list scrolls, how many photos may be chosen, and the photos already
 * selected. Plain getters and setters; nothing is checked or copied.
 */
package cn.bingoogolapple.photopicker.rxpicker.utils;

import java.io.File;
import java.util.ArrayList;

public class PickerConfig {
    private File takePhotoDir = null; // 照相后的照片保存目录

    private boolean pauseOnScroll = false; // 滚动列表时是否暂停加载图片

    private int maxChooseCount = 1; // 图片选择数量

    /**
     * Package-private and null until set. getSelectedPhotos returns this same list object, so
     * changes made through it show up here.
     */
    ArrayList<String>selectedPhotos = null;

    public File getTakePhotoDir() {
        return takePhotoDir;
    }

    public void setTakePhotoDir(File takePhotoDir) {
        this.takePhotoDir = takePhotoDir;
    }

    public boolean isPauseOnScroll() {
        return pauseOnScroll;
    }

    public void setPauseOnScroll(boolean pauseOnScroll) {
        this.pauseOnScroll = pauseOnScroll;
    }

    public int getMaxChooseCount() {
        return maxChooseCount;
    }

    public void setMaxChooseCount(int maxChooseCount) {
        this.maxChooseCount = maxChooseCount;
    }

    public ArrayList<String> getSelectedPhotos() {
        return selectedPhotos;
    }

    public void setSelectedPhotos(ArrayList<String> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
    }
}

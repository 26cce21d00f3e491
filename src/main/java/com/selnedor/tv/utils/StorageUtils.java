/*
 * Lists the app's writable storage roots with their total and free bytes, and formats byte counts
 * as G, M or K text. Sizes come from StatFs as block count times block size, and a path that does
 * not exist gives 0.
 */
package com.selnedor.tv.utils;

import android.content.Context;
import android.os.StatFs;

import com.norvatix.app.bean.Storage;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储工具类
 */
public class StorageUtils {

    private Context context;

    public StorageUtils(Context context) {
        this.context = context;
    }

    /**
     * The storage volumes the app can write to (the roots of its external files folders), with
     * their sizes.
     */
    public List<Storage> getValidStorage() {
        List<Storage> storages = new ArrayList<Storage>();
        // getExternalFilesDirs(null) can contain null entries for volumes that are not available.
        // Those entries, and folders that cannot be created, are skipped.
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && (dir.exists() || dir.mkdirs())) {
                String path = dir.getAbsolutePath();
                // Cuts the path before its /Android/ segment to get the volume root, so
                // /storage/emulated/0/Android/data/... gives /storage/emulated/0. When that
                // segment is missing, or sits at position 0, the full path is kept.
                int index = path.indexOf(File.separator + "Android" + File.separator);
                String root = index > 0 ? path.substring(0, index) : path;
                storages.add(new Storage(root, getTotalExternalMemorySize(root), getAvailableExternalMemorySize(root)));
            }
        }
        return storages;
    }

    /**
     * 获取存储卡的剩余容量，单位为字节
     *
     * @return availableSpace
     */
    public static long getAvailableExternalMemorySize(String filePath) {
        File path = new File(filePath);
        if (path.exists()) {
            StatFs stat = new StatFs(path.getPath());
            // Both factors are long before multiplying, so 2,000,000 blocks of 4096 bytes gives
            // 8,192,000,000 without int overflow.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 获取存储卡的总共容量，单位为字节
     *
     * @return totalSpace
     */
    public static long getTotalExternalMemorySize(String filePath) {
        File path = new File(filePath);
        if (path.exists()) {
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Same calculation as the free-space method, but with the total block count.
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * 把size转成G/M/K的格式
     */
    public static String formatSize(long size) {
        String str = "";
        // The thresholds are strict, so exactly 1024 bytes falls through to 0K, and 1,572,864
        // bytes gives 1.5M. Each branch rounds half up to two decimals and then goes through a
        // double, so 1.50 prints as 1.5.
        if (size > 1024 * 1024 * 1024) {
            str = (new BigDecimal(size / 1024.0 / 1024.0 / 1024.0).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue()) + "G";
        } else if (size > 1024 * 1024) {
            str = (new BigDecimal(size / 1024.0 / 1024.0).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue()) + "M";
        } else if (size > 1024) {
            str = (new BigDecimal(size / 1024.0).setScale(2,
                    BigDecimal.ROUND_HALF_UP).doubleValue()) + "K";
        } else {
            // Any size up to 1024 bytes, including 0 and negative values, shows as 0K.
            str = "0K";
        }
        return str;
    }
}

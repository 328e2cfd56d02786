package com.velrotix.us360filetypeparser;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.velrotix.panoram.HeaderInfo;
import com.velrotix.panoram.PanoramaGLActivity;

import java.io.File;
import java.util.Vector;

/**
 * Turns the file names handed to the viewer into playable files: a .jpg is a photo, a .mp4 a
 * video, anything else or a missing file is left out. The resolution is read from the file (a
 * photo's bounds, a video's track header, 0x0 when it can't be read) and gives the projection:
 * exactly 2:1 is spherical, wider a cylinder, anything else a plane. A name the camera would not
 * give (P... for photos, V... for videos) clears PanoramaGLActivity.isCorrectFName.
 */
public class us360FileTypeParser {

    public enum FileType {PHOTO, VIDEO}

    public enum ProjectionType {PLANE, CYLINDER, SPHERICAL}

    public static class ProjectionTypeWithResolution {
        public ProjectionType Type;
        public int ImageWidth;
        public int ImageHeight;

        public ProjectionTypeWithResolution(int width, int height) {
            ImageWidth = width;
            ImageHeight = height;
            if (width == 2 * height && height > 0) {
                Type = ProjectionType.SPHERICAL;
            } else if (width > 2 * height) {
                Type = ProjectionType.CYLINDER;
            } else {
                Type = ProjectionType.PLANE;
            }
        }
    }

    public static class us360File {
        private final String fullFileName;
        private final FileType fileType;
        private final ProjectionTypeWithResolution resolution;

        us360File(String fullFileName, FileType fileType, ProjectionTypeWithResolution resolution) {
            this.fullFileName = fullFileName;
            this.fileType = fileType;
            this.resolution = resolution;
        }

        public FileType fileTypeIs() {
            return fileType;
        }

        public ProjectionType projectionTypeIs() {
            return resolution.Type;
        }

        public ProjectionTypeWithResolution projectionTypeWithResolutionIs() {
            return resolution;
        }

        public String getFullFileName() {
            return fullFileName;
        }
    }

    public us360FileTypeParser(Context context) {
    }

    /**
     * Files downloaded from the camera named ssid, under DCIM/US360_Viewer/ssid/.
     */
    public Vector<us360File> Parse(String ssid, Vector<String> names) {
        return ParseOuterPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/" + ssid, names);
    }

    /**
     * Files in any other folder.
     */
    public Vector<us360File> ParseOuterPath(String path, Vector<String> names) {
        Vector<us360File> files = new Vector<us360File>();
        PanoramaGLActivity.isCorrectFName = true;

        for (String name : names) {
            File file = new File(path, name);
            String lowerName = name.toLowerCase();
            if (!file.isFile()) {
                continue;
            }

            if (lowerName.endsWith(".jpg")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                files.add(new us360File(file.getPath(), FileType.PHOTO,
                        new ProjectionTypeWithResolution(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0))));
                if (!name.startsWith("P")) {
                    PanoramaGLActivity.isCorrectFName = false;
                }
            } else if (lowerName.endsWith(".mp4")) {
                HeaderInfo header = new HeaderInfo();
                header.setFileInfo(file.getPath(), 1);
                files.add(new us360File(file.getPath(), FileType.VIDEO,
                        new ProjectionTypeWithResolution(header.IFD_TkhdVideoWidth, header.IFD_TkhdVideoHeight)));
                if (!name.startsWith("V")) {
                    PanoramaGLActivity.isCorrectFName = false;
                }
            }
        }
        return files;
    }
}

package app.photo;

import java.io.Serializable;

/**
 * Something that holds photos, handed to the photo screens as the extra "photoList".
 */
public interface PhotoSource extends Serializable {
    String getPhotoUri(int index);

    int getPhotoSize();
}

package metadata;

/** An image's stored size, and its size and rotation once the rotation is applied. */
public final class ImageMetadata {
    public int rawWidth;
    public int rawHeight;
    public int width;
    public int height;
    public int rotation;
}

package camera.param;

/**
 * Marks a camera parameter such as {@link Resolution} or {@link FpsRange}.
 */
public interface CameraParam {
}

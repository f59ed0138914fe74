/*
 * Holds ten camera settings as an immutable value and builds changed copies of it. The full
 * constructor and copy take every setting explicitly and pass eight of them to m_2.g with their
 * names, leaving out frameProcessor and sensorSensitivity. A second constructor and copy$default
 * take an int bit mask with one bit per setting in constructor order. For each slot, that bit
 * picks a default or keeps an existing value. Companion.createDefault sets all ten bits, so its
 * result is made only of defaults. equals, hashCode and toString each walk all ten settings
 * through their getters in constructor order.
 */
package app.camera;

import a8.a_2;
import a8.c_2;
import a8.d_2;
import a8.e_2;
import a8.f_2;
import a8.h_2;
import a8.i_2;
import a8.j_2;

import t9.l_2;

import u9.g_2;
import u9.m_2;

/**
 * There are no setters, so changing a setting means building a new instance through copy or
 * copy$default.
 */
public final class CameraConfiguration {
    /**
     * Built through the constructor that takes a g_2, which receives null here and delegates to
     * the private no-argument one.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Fields are declared alphabetically, which differs from constructor order. Both bit masks
     * follow constructor order (flashMode is bit 1, previewResolution bit 512), not this order.
     */
    private final l_2 antiBandingMode;

    private final l_2 exposureCompensation;

    private final l_2 flashMode;

    private final l_2 focusMode;

    private final l_2 frameProcessor;

    private final l_2 jpegQuality;

    private final l_2 pictureResolution;

    private final l_2 previewFpsRange;

    private final l_2 previewResolution;

    private final l_2 sensorSensitivity;

    public CameraConfiguration(l_2 flashMode, l_2 focusMode,
            l_2 jpegQuality, l_2 exposureCompensation,
            l_2 frameProcessor, l_2 previewFpsRange,
            l_2 antiBandingMode, l_2 sensorSensitivity,
            l_2 pictureResolution, l_2 previewResolution) {
        // frameProcessor and sensorSensitivity skip m_2.g, and the defaulting constructor supplies
        // null for both.
        m_2.g(flashMode, "flashMode");
        m_2.g(focusMode, "focusMode");
        m_2.g(jpegQuality, "jpegQuality");
        m_2.g(exposureCompensation, "exposureCompensation");
        m_2.g(previewFpsRange, "previewFpsRange");
        m_2.g(antiBandingMode, "antiBandingMode");
        m_2.g(pictureResolution, "pictureResolution");
        m_2.g(previewResolution, "previewResolution");
        this.flashMode = flashMode;
        this.focusMode = focusMode;
        this.jpegQuality = jpegQuality;
        this.exposureCompensation = exposureCompensation;
        this.frameProcessor = frameProcessor;
        this.previewFpsRange = previewFpsRange;
        this.antiBandingMode = antiBandingMode;
        this.sensorSensitivity = sensorSensitivity;
        this.pictureResolution = pictureResolution;
        this.previewResolution = previewResolution;
    }

    // Each set bit of i keeps the current value of the matching argument.
    public static CameraConfiguration copy$default(CameraConfiguration cameraConfiguration,
            l_2 flashMode, l_2 focusMode,
            l_2 jpegQuality, l_2 exposureCompensation,
            l_2 frameProcessor, l_2 previewFpsRange,
            l_2 antiBandingMode, l_2 sensorSensitivity,
            l_2 pictureResolution, l_2 previewResolution, int i,
            Object obj) {
        // Example: i = 5 (bits 1 and 4) keeps the current flashMode and jpegQuality and takes the
        // other eight from the arguments. i = 0 uses every argument, and i = 1023 builds a new
        // instance holding the same ten values.
        return cameraConfiguration.copy((i & 1) != 0 ? cameraConfiguration.getFlashMode()
                : flashMode, (i & 2) != 0 ? cameraConfiguration.getFocusMode()
                        : focusMode, (i & 4) != 0 ? cameraConfiguration.getJpegQuality()
                                : jpegQuality, (i & 8) != 0 ? cameraConfiguration.getExposureCompensation()
                                        : exposureCompensation, (i & 16) != 0 ? cameraConfiguration.getFrameProcessor()
                                                : frameProcessor, (i & 32) != 0 ? cameraConfiguration.getPreviewFpsRange()
                                                        : previewFpsRange, (i & 64) != 0 ? cameraConfiguration.getAntiBandingMode()
                                                                : antiBandingMode, (i & 128) != 0 ? cameraConfiguration.getSensorSensitivity()
                                                                        : sensorSensitivity, (i & 256) != 0 ? cameraConfiguration.getPictureResolution()
                                                                                : pictureResolution, (i & 512) != 0 ? cameraConfiguration.getPreviewResolution()
                                                                                        : previewResolution);
    }

    /**
     * The same m_2.g calls run here and again in the constructor, so each named argument passes
     * through m_2.g twice.
     */
    public final CameraConfiguration copy(l_2 flashMode, l_2 focusMode,
            l_2 jpegQuality, l_2 exposureCompensation,
            l_2 frameProcessor, l_2 previewFpsRange,
            l_2 antiBandingMode, l_2 sensorSensitivity,
            l_2 pictureResolution, l_2 previewResolution) {
        m_2.g(flashMode, "flashMode");
        m_2.g(focusMode, "focusMode");
        m_2.g(jpegQuality, "jpegQuality");
        m_2.g(exposureCompensation, "exposureCompensation");
        m_2.g(previewFpsRange, "previewFpsRange");
        m_2.g(antiBandingMode, "antiBandingMode");
        m_2.g(pictureResolution, "pictureResolution");
        m_2.g(previewResolution, "previewResolution");
        return new CameraConfiguration(flashMode, focusMode, jpegQuality, exposureCompensation, frameProcessor, previewFpsRange, antiBandingMode, sensorSensitivity, pictureResolution, previewResolution);
    }

    /**
     * A same-reference call returns true at once. Otherwise other must be a CameraConfiguration,
     * which instanceof also denies for null, and all ten m_2.a calls must return true; && stops at
     * the first that does not.
     */
    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CameraConfiguration) {
                CameraConfiguration config = (CameraConfiguration) other;
                if (m_2.a(getFlashMode(), config.getFlashMode())
                        && m_2.a(getFocusMode(), config.getFocusMode())
                        && m_2.a(getJpegQuality(), config.getJpegQuality())
                        && m_2.a(getExposureCompensation(), config.getExposureCompensation())
                        && m_2.a(getFrameProcessor(), config.getFrameProcessor())
                        && m_2.a(getPreviewFpsRange(), config.getPreviewFpsRange())
                        && m_2.a(getAntiBandingMode(), config.getAntiBandingMode())
                        && m_2.a(getSensorSensitivity(), config.getSensorSensitivity())
                        && m_2.a(getPictureResolution(), config.getPictureResolution())
                        && m_2.a(getPreviewResolution(), config.getPreviewResolution())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public l_2 getAntiBandingMode() {
        return this.antiBandingMode;
    }

    public l_2 getExposureCompensation() {
        return this.exposureCompensation;
    }

    public l_2 getFlashMode() {
        return this.flashMode;
    }

    public l_2 getFocusMode() {
        return this.focusMode;
    }

    public l_2 getFrameProcessor() {
        return this.frameProcessor;
    }

    public l_2 getJpegQuality() {
        return this.jpegQuality;
    }

    public l_2 getPictureResolution() {
        return this.pictureResolution;
    }

    public l_2 getPreviewFpsRange() {
        return this.previewFpsRange;
    }

    public l_2 getPreviewResolution() {
        return this.previewResolution;
    }

    public l_2 getSensorSensitivity() {
        return this.sensorSensitivity;
    }

    /**
     * Folds the ten hashes in constructor order as h = h * 31 + next, with 0 for a null setting,
     * so swapping two values usually changes the hash. Example: if only pictureResolution is
     * non-null and hashes to 2, the result is 2 * 31 = 62. int overflow wraps without error.
     */
    @Override
    public int hashCode() {
        l_2 flashMode = getFlashMode();
        int result = (flashMode != null ? flashMode.hashCode() : 0) * 31;
        l_2 focusMode = getFocusMode();
        int result2 = (result + (focusMode != null ? focusMode.hashCode() : 0)) * 31;
        l_2 jpegQuality = getJpegQuality();
        int result3 = (result2 + (jpegQuality != null ? jpegQuality.hashCode() : 0)) * 31;
        l_2 exposureCompensation = getExposureCompensation();
        int result4 = (result3 + (exposureCompensation != null ? exposureCompensation.hashCode() : 0)) * 31;
        l_2 frameProcessor = getFrameProcessor();
        // frameProcessor can be null because the defaulting constructor supplies null for it; the
        // null branch adds 0.
        int result5 = (result4 + (frameProcessor != null ? frameProcessor.hashCode() : 0)) * 31;
        l_2 previewFpsRange = getPreviewFpsRange();
        int result6 = (result5 + (previewFpsRange != null ? previewFpsRange.hashCode() : 0)) * 31;
        l_2 antiBandingMode = getAntiBandingMode();
        int result7 = (result6 + (antiBandingMode != null ? antiBandingMode.hashCode() : 0)) * 31;
        l_2 sensorSensitivity = getSensorSensitivity();
        int result8 = (result7 + (sensorSensitivity != null ? sensorSensitivity.hashCode() : 0)) * 31;
        l_2 pictureResolution = getPictureResolution();
        int result9 = (result8 + (pictureResolution != null ? pictureResolution.hashCode() : 0)) * 31;
        l_2 previewResolution = getPreviewResolution();
        // The last term gets no final * 31, so the tenth setting contributes its hash unchanged.
        return result9 + (previewResolution != null ? previewResolution.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Null settings print as the text null through string concatenation.
        return "CameraConfiguration(flashMode=" + getFlashMode() + ", focusMode=" + getFocusMode() + ", jpegQuality=" + getJpegQuality() + ", exposureCompensation=" + getExposureCompensation() + ", frameProcessor=" + getFrameProcessor() + ", previewFpsRange=" + getPreviewFpsRange() + ", antiBandingMode=" + getAntiBandingMode() + ", sensorSensitivity=" + getSensorSensitivity() + ", pictureResolution=" + getPictureResolution() + ", previewResolution=" + getPreviewResolution() + ")";
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Delegates to the private constructor without reading its g_2 argument.
         */
        public /* synthetic */ Companion(g_2 defaults) {
            this();
        }

        public final CameraConfiguration createDefault() {
            // 1023 is 1 + 2 + ... + 512, all ten mask bits, so every slot takes its default and
            // none of the null arguments is used.
            return new CameraConfiguration(null, null, null, null, null, null, null, null, null, null, 1023, null);
        }
    }

    // Each set bit of i replaces the matching argument with its default.
    public CameraConfiguration(l_2 flashMode, l_2 focusMode,
            l_2 jpegQuality, l_2 exposureCompensation,
            l_2 frameProcessor, l_2 previewFpsRange,
            l_2 antiBandingMode, l_2 sensorSensitivity,
            l_2 pictureResolution, l_2 previewResolution, int i,
            g_2 defaults) {
        // Defaults per bit: d_2.a for flashMode, j_2.d over four e_2 values for focusMode,
        // f_2.a(90) for jpegQuality and c_2.a(0) for exposureCompensation. h_2.b fills
        // previewFpsRange, j_2.d over four a_2 values fills antiBandingMode, and i_2.a fills both
        // resolutions. frameProcessor and sensorSensitivity default to null. The sensorSensitivity
        // test is written as == 0 with swapped branches, which makes the same choice as the
        // others. Example: i = 4 replaces only jpegQuality.
        this((i & 1) != 0 ? d_2.a() : flashMode, (i & 2) != 0 ? j_2.d(e_2.b(), e_2.a(), e_2.c(), e_2.d()) : focusMode, (i & 4) != 0 ? f_2.a(90) : jpegQuality, (i & 8) != 0 ? c_2.a(0) : exposureCompensation, (i & 16) != 0 ? null : frameProcessor, (i & 32) != 0 ? h_2.b() : previewFpsRange, (i & 64) != 0 ? j_2.d(a_2.a(), a_2.b(), a_2.c(), a_2.d()) : antiBandingMode, (i & 128) == 0 ? sensorSensitivity : null, (i & 256) != 0 ? i_2.a() : pictureResolution, (i & 512) != 0 ? i_2.a() : previewResolution);
    }
}

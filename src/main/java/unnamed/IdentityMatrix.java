/*
 * Provides one shared Matrix that keeps the identity values the Matrix constructor gives it. Every
 * Matrix mutator overridden here throws IllegalStateException instead of changing the values.
 * Because the instance is static and shared, any edit would be seen by every user such as
 * ImageViewBaseImpl; the overrides turn such an edit into an exception at the call that tried it.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;

public class IdentityMatrix {

    /**
     * An anonymous Matrix subclass: the no-argument constructor leaves it as the identity, and
     * only the methods overridden below are blocked, while read methods such as getValues and
     * mapPoints are inherited unchanged.
     */
    public static final Matrix IDENTITY = new Matrix() {

        // Every override calls this one helper, so each blocked call fails the same way; the
        // exception is unchecked, so callers need no throws clause.
        void throwUnmodifiable() {
            throw new IllegalStateException("Matrix can not be modified");
        }

        // Copying another matrix in would replace the identity values.
        @Override
        public void set(Matrix src) {
            throwUnmodifiable();
        }

        // Blocked even though reset would restore the identity, so every attempted write fails the
        // same way.
        @Override
        public void reset() {
            throwUnmodifiable();
        }

        // The set methods would overwrite the whole matrix with a new transform.
        @Override
        public void setTranslate(float dx, float dy) {
            throwUnmodifiable();
        }

        @Override
        public void setScale(float sx, float sy, float px, float py) {
            throwUnmodifiable();
        }

        @Override
        public void setScale(float sx, float sy) {
            throwUnmodifiable();
        }

        @Override
        public void setRotate(float degrees, float px, float py) {
            throwUnmodifiable();
        }

        @Override
        public void setRotate(float degrees) {
            throwUnmodifiable();
        }

        @Override
        public void setSinCos(float sinValue, float cosValue, float px, float py) {
            throwUnmodifiable();
        }

        @Override
        public void setSinCos(float sinValue, float cosValue) {
            throwUnmodifiable();
        }

        @Override
        public void setSkew(float kx, float ky, float px, float py) {
            throwUnmodifiable();
        }

        @Override
        public void setSkew(float kx, float ky) {
            throwUnmodifiable();
        }

        // setConcat would store a times b into this matrix.
        @Override
        public boolean setConcat(Matrix a, Matrix b) {
            throwUnmodifiable();
            // Never reached, because throwUnmodifiable always throws; the return only satisfies
            // the compiler, which cannot see that the helper never returns normally.
            return false;
        }

        // The pre methods would multiply a transform in before the current one.
        @Override
        public boolean preTranslate(float dx, float dy) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preScale(float sx, float sy, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preScale(float sx, float sy) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preRotate(float degrees, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preRotate(float degrees) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preSkew(float kx, float ky, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preSkew(float kx, float ky) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean preConcat(Matrix other) {
            throwUnmodifiable();
            return false;
        }

        // The post methods would multiply a transform in after the current one.
        @Override
        public boolean postTranslate(float dx, float dy) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postScale(float sx, float sy, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postScale(float sx, float sy) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postRotate(float degrees, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postRotate(float degrees) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postSkew(float kx, float ky, float px, float py) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postSkew(float kx, float ky) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean postConcat(Matrix other) {
            throwUnmodifiable();
            return false;
        }

        // setRectToRect and setPolyToPoly compute and store a mapping, so they are blocked like
        // the direct setters.
        @Override
        public boolean setRectToRect(RectF src, RectF dst, ScaleToFit stf) {
            throwUnmodifiable();
            return false;
        }

        @Override
        public boolean setPolyToPoly(float[] src, int srcIndex, float[] dst, int dstIndex, int pointCount) {
            throwUnmodifiable();
            return false;
        }

        // setValues would write the nine raw entries directly.
        @Override
        public void setValues(float[] values) {
            throwUnmodifiable();
        }
    };
}

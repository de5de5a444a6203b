/*
 * Describes a rectangle's shape as four corner treatments, four corner sizes and four edge
 * treatments, built through the nested Builder. A Builder starts from defaults, from an existing
 * model through toBuilder, or from resources: builderFromAttributesResource reads the shape
 * appearance and overlay style ids from a view's attributes and hands them to
 * builderFromStyleResource, which reads corner families and sizes, each corner falling back to the
 * shared value and then to a default size. withCornerSize and transformCornerSizes leave this
 * model as it is and return a new one built from a copy. isRoundRect tells whether the shape
 * reduces to a plain rounded rectangle for given bounds.
 */
package app.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CornerTreatmentSizes;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;
import com.google.android.material.shape.RoundedCornerTreatment;

public class ShapeAppearanceModel {

  static {
    new RelativeCornerSize(0.5f);
  }

  /**
   * Maps one corner size to another; transformCornerSizes calls it once per corner.
   */
  public interface CornerSizeOperator {
    CornerSize apply(CornerSize cornerSize);
  }

  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomRightCorner;
  CornerTreatment bottomLeftCorner;
  CornerSize topLeftCornerSize;
  CornerSize topRightCornerSize;
  CornerSize bottomRightCornerSize;
  CornerSize bottomLeftCornerSize;
  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;
  EdgeTreatment leftEdge;

  /**
   * Same defaults as a fresh Builder: every corner size is an absolute 0.
   */
  public ShapeAppearanceModel() {

    topLeftCorner = CornerTreatments.defaultCorner();
    topRightCorner = CornerTreatments.defaultCorner();
    bottomRightCorner = CornerTreatments.defaultCorner();
    bottomLeftCorner = CornerTreatments.defaultCorner();

    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);

    topEdge = CornerTreatments.defaultEdge();
    rightEdge = CornerTreatments.defaultEdge();
    bottomEdge = CornerTreatments.defaultEdge();
    leftEdge = CornerTreatments.defaultEdge();
  }

  /**
   * Copies the builder's references, so later setter calls on the builder do not reach this model,
   * though both share the same treatment and size objects.
   */
  private ShapeAppearanceModel(Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;
    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builderFromStyle(Context context, int themeOverlay, int defStyleRes) {
    return builderFromStyleWithDefault(context, themeOverlay, defStyleRes, 0);
  }

  /**
   * The int default becomes an absolute size, used when the style sets neither a shared nor a
   * per-corner size.
   */
  private static Builder builderFromStyleWithDefault(
          Context context, int themeOverlay, int defStyleRes, int defaultCornerSize) {
    CornerSize defaultCornerSizeModel = new AbsoluteCornerSize(defaultCornerSize);

    return builderFromStyleResource(context, themeOverlay, defStyleRes, defaultCornerSizeModel);
  }

  private static Builder builderFromStyleResource(
          Context context, int themeOverlay, int defStyleRes, CornerSize defaultCornerSize) {

    // With an overlay style given, the base style id in themeOverlay becomes the theme of a
    // wrapped context and the overlay style is the one read below; with defStyleRes 0 the
    // themeOverlay style is read against the caller's context.
    if (defStyleRes != 0) {
      // Create a new themed Context for the given theme overlay, so we can build a model from the
      // attributes of the desired style.
      context = new ContextThemeWrapper(context, themeOverlay);
      themeOverlay = defStyleRes;
    }

    TypedArray a =
            context.obtainStyledAttributes(themeOverlay, R.styleable.ShapeAppearance);

    // The finally block recycles the TypedArray even when a read throws, so a must not be used
    // after it.
    try {
      // Per-corner families fall back to the shared one, which defaults to 0: with cornerFamily 1
      // and only cornerFamilyTopLeft 0 set, top-left gets 0 and the other three get 1.
      int cornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int topLeftCornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, cornerFamily);
      int topRightCornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, cornerFamily);
      int bottomRightCornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, cornerFamily);
      int bottomLeftCornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, cornerFamily);

      // Sizes fall back in two steps, per-corner to cornerSize to defaultCornerSize, so a style
      // that sets only cornerSize applies it to all four corners.
      CornerSize cornerSize =
              getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize topLeftCornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize topRightCornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize bottomRightCornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize bottomLeftCornerSize = getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);

      // Each corner call sets the treatment first and the size second, so the size read from the
      // style replaces any size the treatment itself implies.
      return new Builder()
              .setTopLeftCorner(topLeftCornerFamily, topLeftCornerSize)
              .setTopRightCorner(topRightCornerFamily, topRightCornerSize)
              .setBottomRightCorner(bottomRightCornerFamily, bottomRightCornerSize)
              .setBottomLeftCorner(bottomLeftCornerFamily, bottomLeftCornerSize);
    } finally {
      a.recycle();
    }
  }

  public static Builder builderFromAttributes(
          Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builderFromAttributesWithDefault(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  public static Builder builderFromAttributesWithDefault(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          int defaultCornerSize) {
    CornerSize defaultCornerSizeModel = new AbsoluteCornerSize(defaultCornerSize);

    return builderFromAttributesResource(
            context, attrs, defStyleAttr, defStyleRes, defaultCornerSizeModel);
  }

  public static Builder builderFromAttributesResource(
          Context context,
          AttributeSet attrs,
          int defStyleAttr,
          int defStyleRes,
          CornerSize defaultCornerSize) {
    // Resolves MaterialShape from the XML attributes, then defStyleAttr, then defStyleRes, then
    // the theme, as obtainStyledAttributes does.
    TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.MaterialShape, defStyleAttr,
                    defStyleRes);
    int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    // Only the two ids are needed, so the array is recycled before the style is read; a missing
    // attribute yields id 0.
    a.recycle();

    // The base appearance goes in as themeOverlay and the overlay as defStyleRes, so a nonzero
    // overlay id triggers the context wrapping in builderFromStyleResource.
    return builderFromStyleResource(
            context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  private static CornerSize getCornerSize(TypedArray a, int index, CornerSize defaultSize) {
    // peekValue gives null when the attribute is absent, which falls back to defaultSize.
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultSize;
    }

    // A dimension becomes whole pixels for the current display, e.g. 8dp at density 2.0 gives 16;
    // a fraction such as 50% becomes a RelativeCornerSize of 0.5; any other type, such as a plain
    // integer, falls back to defaultSize.
    if (value.type == TypedValue.TYPE_DIMENSION) {
      return new AbsoluteCornerSize(
              TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    } else {
      return defaultSize;
    }
  }


  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }


  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }


  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }


  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }


  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }


  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }


  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }


  public EdgeTreatment getTopEdge() {
    return topEdge;
  }


  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }


  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }


  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }


  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * True only when all four edges are exactly EdgeTreatment, all four corners are
   * RoundedCornerTreatment and all four getCornerSize(bounds) values match. Edge subclasses fail the getClass
   * check, while corner subclasses pass instanceof.
   */
  public boolean isRoundRect(RectF bounds) {
    boolean hasDefaultEdges =
            leftEdge.getClass().equals(EdgeTreatment.class)
                    && rightEdge.getClass().equals(EdgeTreatment.class)
                    && topEdge.getClass().equals(EdgeTreatment.class)
                    && bottomEdge.getClass().equals(EdgeTreatment.class);

    // Sizes are computed for these bounds and compared exactly, so a relative and an absolute size
    // can match for one bounds and not for another.
    float topLeftSize = topLeftCornerSize.getCornerSize(bounds);
    boolean cornerSizesAreEqual =
            topRightCornerSize.getCornerSize(bounds) == topLeftSize
                    && bottomLeftCornerSize.getCornerSize(bounds) == topLeftSize
                    && bottomRightCornerSize.getCornerSize(bounds) == topLeftSize;

    boolean allRoundedCorners =
            topRightCorner instanceof RoundedCornerTreatment
                    && topLeftCorner instanceof RoundedCornerTreatment
                    && bottomRightCorner instanceof RoundedCornerTreatment
                    && bottomLeftCorner instanceof RoundedCornerTreatment;

    return hasDefaultEdges && cornerSizesAreEqual && allRoundedCorners;
  }


  /**
   * The builder starts with this model's references; changing it leaves this model as it is.
   */
  public Builder toBuilder() {
    return new Builder(this);
  }


  /**
   * Treatments and edges are kept, and all four sizes become absolute with the given value.
   */
  public ShapeAppearanceModel withCornerSize(float cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }


  /**
   * The one CornerSize object is shared by all four corners of the new model.
   */
  public ShapeAppearanceModel withCornerSize(CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }


  /**
   * The operator runs once per corner in the order top-left, top-right, bottom-left, bottom-right,
   * and each result replaces that corner's size as returned; treatments and edges are not touched.
   */
  public ShapeAppearanceModel transformCornerSizes(CornerSizeOperator operator) {
    return toBuilder()
            .setTopLeftCornerSize(operator.apply(getTopLeftCornerSize()))
            .setTopRightCornerSize(operator.apply(getTopRightCornerSize()))
            .setBottomLeftCornerSize(operator.apply(getBottomLeftCornerSize()))
            .setBottomRightCornerSize(operator.apply(getBottomRightCornerSize()))
            .build();
  }


  /**
   * Mutable and chainable: every setter returns this, and build can be called many times, each
   * time copying the current fields into a new model.
   */
  public static final class Builder {

    private CornerTreatment topLeftCorner;
    private CornerTreatment topRightCorner;
    private CornerTreatment bottomRightCorner;
    private CornerTreatment bottomLeftCorner;
    private CornerSize topLeftCornerSize;
    private CornerSize topRightCornerSize;
    private CornerSize bottomRightCornerSize;
    private CornerSize bottomLeftCornerSize;
    private EdgeTreatment topEdge;
    private EdgeTreatment rightEdge;
    private EdgeTreatment bottomEdge;
    private EdgeTreatment leftEdge;

    /**
     * Corner and edge treatments come from CornerTreatments, and all four sizes start as absolute
     * 0.
     */
    public Builder() {
      topLeftCorner = CornerTreatments.defaultCorner();
      topRightCorner = CornerTreatments.defaultCorner();
      bottomRightCorner = CornerTreatments.defaultCorner();
      bottomLeftCorner = CornerTreatments.defaultCorner();

      topLeftCornerSize = new AbsoluteCornerSize(0);
      topRightCornerSize = new AbsoluteCornerSize(0);
      bottomRightCornerSize = new AbsoluteCornerSize(0);
      bottomLeftCornerSize = new AbsoluteCornerSize(0);

      topEdge = CornerTreatments.defaultEdge();
      rightEdge = CornerTreatments.defaultEdge();
      bottomEdge = CornerTreatments.defaultEdge();
      leftEdge = CornerTreatments.defaultEdge();
    }


    /**
     * Reads the source's package-private fields directly, sharing its treatment and size objects.
     */
    public Builder(ShapeAppearanceModel source) {
      topLeftCorner = source.topLeftCorner;
      topRightCorner = source.topRightCorner;
      bottomRightCorner = source.bottomRightCorner;
      bottomLeftCorner = source.bottomLeftCorner;

      topLeftCornerSize = source.topLeftCornerSize;
      topRightCornerSize = source.topRightCornerSize;
      bottomRightCornerSize = source.bottomRightCornerSize;
      bottomLeftCornerSize = source.bottomLeftCornerSize;

      topEdge = source.topEdge;
      rightEdge = source.rightEdge;
      bottomEdge = source.bottomEdge;
      leftEdge = source.leftEdge;
    }
    /**
     * Returns the radius or size of rounded and cut treatments, and -1 for any other treatment. -1
     * means "leave the edge size unchanged", so a treatment whose size is exactly -1 also leaves it
     * unchanged.
     */
    private static float getCornerTreatmentSize(CornerTreatment cornerTreatment) {
      if (cornerTreatment instanceof RoundedCornerTreatment) {
        return CornerTreatmentSizes.radius((RoundedCornerTreatment) cornerTreatment);
      }

      if (cornerTreatment instanceof CutCornerTreatment) {
        return CornerTreatmentSizes.size((CutCornerTreatment) cornerTreatment);
      }

      return -1;
    }


    public Builder setTopLeftCornerSize(float size) {
      topLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }


    public Builder setTopLeftCornerSize(CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }


    /**
     * CornerTreatments.corner maps the family; the size passed here is set last, so it wins over
     * the size the treatment implies.
     */
    public Builder setTopRightCorner(int cornerFamily, CornerSize topRightCornerSize) {
      return setTopRightCorner(CornerTreatments.corner(cornerFamily))
              .setTopRightCornerSize(topRightCornerSize);
    }


    /**
     * A rounded or cut treatment also replaces the top-right size with an absolute size. Call
     * setTopRightCornerSize afterwards to keep a custom size.
     */
    public Builder setTopRightCorner(CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      float radius = getCornerTreatmentSize(topRightCorner);
      // Exact float compare with the -1 marker; any other value, 0 included, becomes the absolute
      // top-right size.
      if (radius != -1) {
        setTopRightCornerSize(radius);
      }
      return this;
    }


    public Builder setTopRightCornerSize(float size) {
      topRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }


    public Builder setTopRightCornerSize(CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }


    /**
     * Each call builds a separate model from the builder's fields at that moment.
     */
    public ShapeAppearanceModel build() {
      return new ShapeAppearanceModel(this);
    }


    /**
     * Each corner gets its own AbsoluteCornerSize of the same value; treatments are not touched.
     */
    public Builder setAllCornerSizes(float cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize);
    }


    /**
     * Unlike the float form, all four corners hold the same CornerSize object.
     */
    public Builder setAllCornerSizes(CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
              .setTopRightCornerSize(cornerSize)
              .setBottomRightCornerSize(cornerSize)
              .setBottomLeftCornerSize(cornerSize);
    }


    public Builder setBottomLeftCorner(int cornerFamily, CornerSize bottomLeftCornerSize) {
      return setBottomLeftCorner(CornerTreatments.corner(cornerFamily))
              .setBottomLeftCornerSize(bottomLeftCornerSize);
    }


    /**
     * As with the top-right setter, a rounded or cut treatment also overwrites the bottom-left
     * size with an absolute one.
     */
    public Builder setBottomLeftCorner(CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float radius = getCornerTreatmentSize(bottomLeftCorner);
      if (radius != -1) {
        setBottomLeftCornerSize(radius);
      }
      return this;
    }


    public Builder setBottomLeftCornerSize(float size) {
      bottomLeftCornerSize = new AbsoluteCornerSize(size);
      return this;
    }


    public Builder setBottomLeftCornerSize(CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }


    public Builder setBottomRightCorner(int cornerFamily, CornerSize bottomRightCornerSize) {
      return setBottomRightCorner(CornerTreatments.corner(cornerFamily))
              .setBottomRightCornerSize(bottomRightCornerSize);
    }


    /**
     * Same rule for bottom-right: the treatment's radius or cut size replaces the size unless it
     * is the -1 marker.
     */
    public Builder setBottomRightCorner(CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float radius = getCornerTreatmentSize(bottomRightCorner);
      if (radius != -1) {
        setBottomRightCornerSize(radius);
      }
      return this;
    }


    public Builder setBottomRightCornerSize(float size) {
      bottomRightCornerSize = new AbsoluteCornerSize(size);
      return this;
    }


    public Builder setBottomRightCornerSize(CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }


    /**
     * Treatment first, then the given size, so the explicit size is what remains.
     */
    public Builder setTopLeftCorner(int cornerFamily, CornerSize topLeftCornerSize) {
      return setTopLeftCorner(CornerTreatments.corner(cornerFamily)).setTopLeftCornerSize(topLeftCornerSize);
    }


    /**
     * Top-left follows the same rule, and setTopLeftCorner(int, CornerSize) relies on this order
     * to keep its explicit size.
     */
    public Builder setTopLeftCorner(CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float radius = getCornerTreatmentSize(topLeftCorner);
      if (radius != -1) {
        setTopLeftCornerSize(radius);
      }
      return this;
    }

  }

}

/*
 * Picks one of five screen-size buckets from the display size and loads images from the app's raw
 * resources using that bucket's name suffix. The singleton is set up through preInit or
 * adjustOnSizeChange, which both reach initBmpRM. initBmpRM builds the bucket size table,
 * classifies width and height separately, and stores the chosen bucket in screenRes. getResBitmap
 * depends on that bucket: it resolves the suffixed raw resource, falling back to neighbouring
 * sizes, decodes it through the content resolver and can keep it in a name-keyed cache.
 */
package com.syderio.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;

import com.syderio.common.PKApplication;

public class PkResouceMng
{
  /**
   * Created eagerly when the class loads, so PKApplication.app must already exist by then, because
   * the constructor reads its content resolver.
   */
  private static final PkResouceMng inst = new PkResouceMng();
  /**
   * Keyed by the bare resource name, without any size suffix.
   */
  private final BitmapCacheManager cache = new BitmapCacheManager();
  private ContentResolver contentResolver = null;
  /**
   * No code here changes this, so bucket matching always runs the AUTOFIT rule.
   */
  private ResolutionRull resolutionRull = ResolutionRull.AUTOFIT;
  /**
   * Null until initBmpRM runs; it then holds one entry per ScreenResolution, sized for the
   * orientation passed at that time.
   */
  public ScreenResInfo[] SCREEN_RES_INFO;
  private int screenHeight = 0;
  private int screenWidth = 0;
  /**
   * Starts true, so preInit classifies the display as landscape unless an earlier initBmpRM call
   * stored otherwise.
   */
  private boolean isLandscape = true;
  /**
   * Indexed by ScreenResolution ordinal, so SMALL maps to "_s" and XX_LARGE to "_xxl"; it needs
   * one entry per constant, in the same order.
   */
  private static final String[] RES_SUFFIX = { "_s", "_m", "_l", "_xl", "_xxl" };

  private static final int PRE_INIT_FLAG = 1;
  /**
   * Bit field; preInit sets PRE_INIT_FLAG so that later preInit calls do nothing.
   */
  private int initFlag = 0;

  public PkResouceMng()
  {
    this.contentResolver = PKApplication.app.getContentResolver();
  }

  private ScreenResolution screenRes;

  public static Typeface getTypeface()
  {
    return Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
  }

  public static PkResouceMng getInst()
  {
    return inst;
  }

  public boolean isLandscape()
  {
    return this.isLandscape;
  }

  /**
   * Acts only on the first call; later calls return without reading the display, and size changes
   * go through adjustOnSizeChange instead. The raw display size is passed to initBmpRM without
   * forcing, so a bucket is computed only if none exists yet.
   */
  public void preInit(Activity pActivity)
  {
    if ((this.initFlag & PRE_INIT_FLAG) == 0)
    {
      this.initFlag |= PRE_INIT_FLAG;
      Display display = pActivity.getWindowManager().getDefaultDisplay();
      initBmpRM(display.getWidth(), display.getHeight(), isLandscape());
    }
  }

  /**
   * Non-forcing variant: keeps any existing bucket and only updates the orientation flag.
   */
  public void initBmpRM(float widthPixels, float heightPixels, boolean pIsLandscape)
  {
    initBmpRM(widthPixels, heightPixels, pIsLandscape, false);
  }

  /**
   * Returns null only when getResBitmap does; loading failures arrive as exceptions from there.
   */
  public BitmapDrawable getResBitmapDrawable(String resName, boolean isCacheable)
  {
    BitmapDrawable drawable = null;
    Bitmap bitmap = getResBitmap(resName, isCacheable);
    if (bitmap != null)
    {
      drawable = new BitmapDrawable(bitmap);
    }
    return drawable;
  }

  /**
   * The cache is read and filled only when isCacheable is true, so an uncacheable request decodes
   * the resource again each time. The density is reset on every returned bitmap, cached ones
   * included.
   */
  public Bitmap getResBitmap(String resName, boolean isCacheable)
  {
    if (resName == null)
    {
      throw new NullPointerException("ResourceName can't be null");
    }

    Bitmap bitmap = null;
    boolean fromCache = false;
    if (isCacheable)
    {
      bitmap = this.cache.getBitmap(resName);
      if (bitmap != null)
      {
        // A recycled bitmap cannot be drawn, so a recycled cache entry is reported instead of
        // being reloaded.
        if (bitmap.isRecycled())
        {
          throw new RuntimeException("trying to use recycled cacheable: " + resName);
        }

        fromCache = true;
      }
    }
    if (bitmap == null)
    {
      bitmap = createBitmapFromResource(resName);
    }
    if (bitmap != null)
    {
      if ((isCacheable) && (!fromCache))
      {
        this.cache.addBitmap(resName, bitmap);
      }

      setBitmapDensity(bitmap);

    }

    return bitmap;
  }

  /**
   * Both a missing resource and any decoding failure surface as NullPointerException carrying the
   * resource name, so this method never returns null.
   */
  private Bitmap createBitmapFromResource(String resName)
  {
    Uri uri = resUriBuilder(resName);
    if (uri == null)
    {
      throw new NullPointerException("File not found " + resName);
    }
    try
    {
      return MediaStore.Images.Media.getBitmap(this.contentResolver, uri);
    }
    catch (Exception exception)
    {
      throw new NullPointerException("Failed opening file " + resName);
    }
  }

  public ScreenResolution getScreenRes()
  {
    return this.screenRes;
  }

  /**
   * Requires screenRes, so initBmpRM must have run first. It tries the current bucket's suffix,
   * then smaller ones in descending order, then the current and larger ones in ascending order.
   * For example, with LARGE and no "_l" resource it checks "_m", "_s", "_l", "_xl", "_xxl" and
   * uses the first that exists. It returns null when none exist.
   */
  private Uri resUriBuilder(String resName)
  {
    int curScreenResIdx = this.screenRes.ordinal();
    String resName_ = resName + RES_SUFFIX[curScreenResIdx];

    if (!isExist(resName_))
    {
      for (int checkScreenResIdx = curScreenResIdx - 1; checkScreenResIdx >= 0; checkScreenResIdx--)
      {
        if (isExist(resName + RES_SUFFIX[checkScreenResIdx]))
        {
          return getUri(resName, RES_SUFFIX[checkScreenResIdx]);
        }
      }

      for (int checkScreenResIdx = curScreenResIdx; checkScreenResIdx < RES_SUFFIX.length; checkScreenResIdx++)
      {
        if (isExist(resName + RES_SUFFIX[checkScreenResIdx]))
        {
          return getUri(resName, RES_SUFFIX[checkScreenResIdx]);
        }
      }

      return null;
    }
    return getUri(resName, RES_SUFFIX[curScreenResIdx]);
  }

  /**
   * Returns false instead of throwing when setDensity fails, which includes a null bitmap.
   */
  public static boolean setBitmapDensity(Bitmap bitmap)
  {
    boolean bRet = false;
    try
    {
      bitmap.setDensity(160);
      bRet = true;
    }
    catch (Exception e)
    {
    }
    return bRet;
  }

  /**
   * Substitutes the app's package name into the android.resource template; for example, name "bg"
   * with "_m" ends in /raw/bg_m.
   */
  private Uri getUri(String resName, String suffix)
  {
    Log.i("RES", resName + suffix);
    return Uri.parse("android.resource://[package]/raw/".replace("[package]", PKApplication.app.getPackageName()) + resName + suffix);
  }

  private boolean isExist(String imageName)
  {
    // getIdentifier yields 0 when no raw resource with that name exists.
    int id = PKApplication.app.getResources().getIdentifier(imageName, "raw", PKApplication.app.getPackageName());
    return id != 0;
  }

  /**
   * @param pbForceInit
   *          屏幕大小改变
   */
  public void initBmpRM(float widthPixels, float heightPixels, boolean pbIsLandscape, boolean pbForceInit)
  {
    // The orientation is stored on every call, but the bucket is recomputed only on the first call
    // or when forced, and that orientation also selects which table is built. Each axis takes the
    // first bucket that isResolutionCompatible accepts, scanning from the smallest, with a scale
    // of actual pixels over that bucket's dimension.
    this.isLandscape = pbIsLandscape;

    if ((this.screenRes == null) || (pbForceInit))
    {
      this.SCREEN_RES_INFO = createScreenResInfo(pbIsLandscape);
      ScreenResolution widthRes;
      float widthScale;
      ScreenResolution heightRes;
      float heightScale;
      if (isResolutionCompatible(ScreenResolution.SMALL, widthPixels, true))
      {
        widthRes = ScreenResolution.SMALL;
        widthScale = widthPixels / SCREEN_RES_INFO[ScreenResolution.SMALL.ordinal()].screen_width;
      }
      else if (isResolutionCompatible(ScreenResolution.MEDIUM, widthPixels, true))
      {
        widthRes = ScreenResolution.MEDIUM;
        widthScale = widthPixels / SCREEN_RES_INFO[ScreenResolution.MEDIUM.ordinal()].screen_width;
      }
      else if (isResolutionCompatible(ScreenResolution.LARGE, widthPixels, true))
      {
        widthRes = ScreenResolution.LARGE;
        widthScale = widthPixels / SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_width;
      }
      else if (isResolutionCompatible(ScreenResolution.X_LARGE, widthPixels, true))
      {
        widthRes = ScreenResolution.X_LARGE;
        widthScale = widthPixels / SCREEN_RES_INFO[ScreenResolution.X_LARGE.ordinal()].screen_width;
      }
      else
      {
        widthRes = ScreenResolution.XX_LARGE;
        widthScale = widthPixels / SCREEN_RES_INFO[ScreenResolution.XX_LARGE.ordinal()].screen_width;
      }

      if (isResolutionCompatible(ScreenResolution.SMALL, heightPixels, false))
      {
        heightRes = ScreenResolution.SMALL;
        heightScale = heightPixels / SCREEN_RES_INFO[ScreenResolution.SMALL.ordinal()].screen_height;
      }
      else if (isResolutionCompatible(ScreenResolution.MEDIUM, heightPixels, false))
      {
        heightRes = ScreenResolution.MEDIUM;
        heightScale = heightPixels / SCREEN_RES_INFO[ScreenResolution.MEDIUM.ordinal()].screen_height;
      }
      else if (isResolutionCompatible(ScreenResolution.LARGE, heightPixels, false))
      {
        heightRes = ScreenResolution.LARGE;
        heightScale = heightPixels / SCREEN_RES_INFO[ScreenResolution.LARGE.ordinal()].screen_height;
      }
      else if (isResolutionCompatible(ScreenResolution.X_LARGE, heightPixels, false))
      {
        heightRes = ScreenResolution.X_LARGE;
        heightScale = heightPixels / SCREEN_RES_INFO[ScreenResolution.X_LARGE.ordinal()].screen_height;
      }
      else
      {
        heightRes = ScreenResolution.XX_LARGE;
        heightScale = heightPixels / SCREEN_RES_INFO[ScreenResolution.XX_LARGE.ordinal()].screen_height;
      }

      // When the axes disagree, the bucket whose scale is nearer 1 wins, and ties go to width. For
      // landscape 1280x720, width falls through to XX_LARGE with scale 1280/1280 = 1.0, and height
      // matches X_LARGE (720-640 = 80 <= 800-720 = 80) with scale 1.125, so XX_LARGE is chosen.
      if (widthRes != heightRes)
      {
        if (Math.abs(1.0F - widthScale) <= Math.abs(1.0F - heightScale))
          this.screenRes = widthRes;
        else
          this.screenRes = heightRes;
      }
      else
      {
        this.screenRes = widthRes;
      }
      // The chosen bucket's ordinal is also handed to the application object.
      PKApplication.app.setSolution2(this.screenRes.ordinal());
    }
  }

  /**
   * Builds a fresh table of base sizes that ascend on each axis; the portrait entries are the
   * landscape ones with width and height swapped.
   */
  private static ScreenResInfo[] createScreenResInfo(boolean pbIsLandscape)
  {
    ScreenResInfo[] mScreenResInfos = new ScreenResInfo[ScreenResolution.values().length];

    for (ScreenResolution resolution : ScreenResolution.values())
      switch (resolution)
      {
      case SMALL:
        if (pbIsLandscape)
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(400, 240);
        else
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(240, 400);
        break;
      case MEDIUM:
        if (pbIsLandscape)
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(480, 320);
        else
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(320, 480);
        break;
      case LARGE:
        if (pbIsLandscape)
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(854, 480);
        else
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(480, 854);
        break;
      case X_LARGE:
        if (pbIsLandscape)
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(1024, 640);
        else
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(640, 1024);
        break;
      case XX_LARGE:
        if (pbIsLandscape)
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(1280, 800);
        else
          mScreenResInfos[resolution.ordinal()] = new ScreenResInfo(800, 1280);
        break;
      default:
        break;
      }

    return mScreenResInfos;
  }

  /**
   * Compares a pixel size with this bucket's dimension (base) and the next bucket's (top). The
   * last bucket has no top and always matches. For width only, a size at or below base matches
   * outright. Otherwise AUTOFIT matches when the size is below top and no farther from base than
   * from top. For example, landscape height 480 against LARGE (base 480, top 640) gives 0 <= 160,
   * which is a match.
   */
  private boolean isResolutionCompatible(ScreenResolution pResolution, float pfScrResInfo, boolean pbIsWidth)
  {
    int nBase = 0;
    int nTop = 0;
    if (pbIsWidth)
    {
      nBase = SCREEN_RES_INFO[pResolution.ordinal()].screen_width;
      if (pResolution.ordinal() + 1 < ScreenResolution.values().length)
      {
        nTop = SCREEN_RES_INFO[(pResolution.ordinal() + 1)].screen_width;
        if ((nBase >= pfScrResInfo) || (nTop == 0))
        {
          return true;
        }
      }
    }
    else
    {
      nBase = SCREEN_RES_INFO[pResolution.ordinal()].screen_height;
      if (pResolution.ordinal() + 1 < ScreenResolution.values().length)
        nTop = SCREEN_RES_INFO[(pResolution.ordinal() + 1)].screen_height;
    }

    if (nTop == 0)
    {
      return true;
    }

    // BIG accepts any size below top, while SMALL accepts only sizes at or above top.
    switch (this.resolutionRull)
    {
    case AUTOFIT:
      return ((pfScrResInfo - nBase <= nTop - pfScrResInfo) && (pfScrResInfo < nTop));
    case BIG:
      return pfScrResInfo < nTop;
    case SMALL:
      return pfScrResInfo >= nTop;
    default:
      break;
    }
    return true;
  }

  /**
   * @return 屏幕大小改变
   */
  public boolean adjustOnSizeChange(int pWidth, int pHeight, boolean pbIsLandscape)
  {
    // Rejects non-positive sizes and sizes whose shape contradicts the orientation flag, such as
    // landscape with height greater than width; a square size passes in either orientation.
    if ((pWidth > 0) && (pHeight > 0))
    {
      if ((pbIsLandscape) && (pHeight > pWidth))
        return false;
      if ((!pbIsLandscape) && (pHeight < pWidth))
        return false;
    }
    else
    {
      return false;
    }

    // An unchanged size triggers no recomputation. The stored size starts at 0, so the first valid
    // call always proceeds.
    if ((this.screenWidth == pWidth) && (this.screenHeight == pHeight))
      return false;

    // The size is stored and passed to the application before the forced recomputation of the
    // bucket.
    saveUpdateWidthHeight(pWidth, pHeight);

    initBmpRM(pWidth, pHeight, pbIsLandscape, true);
    return true;
  }

  /**
   * Stores the size and informs the application only when both dimensions are positive, and
   * returns whether it did so.
   */
  private boolean saveUpdateWidthHeight(int pWidth, int pHeight)
  {
    if ((pWidth > 0) && (pHeight > 0))
    {
      this.screenWidth = pWidth;
      this.screenHeight = pHeight;
      PKApplication.app.initSize(this.screenWidth, this.screenHeight);
      return true;
    }
    return false;
  }

  public int getScreenWidth()
  {
    return this.screenWidth;
  }

  public int getScreenHeight()
  {
    return this.screenHeight;
  }

  /**
   * Selects how isResolutionCompatible places a size between two neighbouring bucket bases.
   */
  public enum ResolutionRull
  {
    AUTOFIT,
    BIG,
    SMALL;

  }

  /**
   * isResolutionCompatible treats ordinal plus one as the next larger bucket, so the constants
   * must stay in ascending size order.
   */
  public enum ScreenResolution
  {
    SMALL,
    MEDIUM,
    LARGE,
    X_LARGE,
    XX_LARGE;

  }

  /**
   * Base pixel size of one bucket for the orientation used when the table was built.
   */
  public static class ScreenResInfo
  {
    public int screen_width;
    public int screen_height;

    public ScreenResInfo(int width, int height)
    {
      this.screen_width = width;
      this.screen_height = height;
    }
  }
}

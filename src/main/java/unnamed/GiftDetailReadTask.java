/*
 * Holds one gift, its id, a layout and the activity so that a single
 * DraraNexTavoloActivity.scheduleGiftCard call can run later. compute makes that call with the
 * captured values and returns Unit.INSTANCE.
 */
package unnamed;

import android.widget.LinearLayout;

import org.draranex.app.DraraNexTavoloActivity;

/**
 * Bound reference to {@code giftDetail$read} for one gift and the layout it fills.
 */
public final class GiftDetailReadTask extends MethodReference implements Task {
    public final int mode;
    public final DraraNexTavoloActivity activity;
    public final RecoveryFileEntry gift;
    public final long giftId;
    public final LinearLayout layout;

  public GiftDetailReadTask(DraraNexTavoloActivity activity, RecoveryFileEntry gift, long giftId, LinearLayout layout, int mode) {
      // MethodReference receives 0, ExceptionUtil.class, the name "read" and a JVM descriptor.
      // compute reads none of these values; they only describe the reference.
      super(0, ExceptionUtil.class, "read", "giftDetail$read(Lorg/draranex/app/DraraNexTavoloActivity;Lorg/draranex/social/android/SocialArchivedCopy;JLandroid/widget/LinearLayout;)V");
      this.mode = mode;
      this.activity = activity;
      this.gift = gift;
      this.giftId = giftId;
      this.layout = layout;
  }

    @Override
    public Object compute() {
      switch (mode) {
        case 0:
          DraraNexTavoloActivity.scheduleGiftCard(activity, gift, giftId, layout);
          break;
        default:
          DraraNexTavoloActivity.scheduleGiftCard(activity, gift, giftId, layout);
          break;
      }
      return Unit.INSTANCE;
    }
}

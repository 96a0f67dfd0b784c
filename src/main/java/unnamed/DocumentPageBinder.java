/*
 * Renders a private document page and handles the tap on its withdraw button, with the branch
 * fixed by which constructor ran. In render mode, invoke takes the decrypted bytes, rebuilds the
 * activity's header, body and footer, and then zeroes the bytes. The footer button it adds carries
 * a second binder in button mode. That binder's invoke takes the tapped view and opens
 * WithdrawConfirmDialog unless the activity is busy.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;

import org.draranex.app.DraraNexActivity;

/** Mostra un documento privato e prepara il pulsante per toglierlo dalle proprie cose. */
public final class DocumentPageBinder implements Action2 {
  /**
   * 0 renders the page and 1 acts as the button's action. The two constructors differ only in the
   * order of label and document, and that order alone selects the mode.
   */
  public final int mode;
  public final DraraNexActivity activity;
  public final ImageSource2 document;
  public final String label;

  public DocumentPageBinder(
      DraraNexActivity activity,
      ImageSource2 document,
      String label) {
    this.mode = 0;
    this.activity = activity;
    this.document = document;
    this.label = label;
  }

  public DocumentPageBinder(
      DraraNexActivity activity,
      String label,
      ImageSource2 document) {
    this.mode = 1;
    this.activity = activity;
    this.label = label;
    this.document = document;
  }

  @Override
  public Object invoke(Object first) {
    switch (mode) {
      case 0: {
        DraraNexActivity activity = this.activity;
        ImageSource2 document = this.document;
        String label = this.label;
        // The argument must be a byte array: a wrong type fails the cast, and null fails getClass
        // before any view is cleared.
        byte[] bytes = (byte[]) first;
        bytes.getClass();
        // Both containers are emptied first, so rendering the page again replaces the old content
        // rather than stacking a second copy.
        activity.body.removeAllViews();
        activity.footer.removeAllViews();
        activity.topTitle.setText(document.title);
        DocumentType kind = document.kind;
        // The title is hidden for TEXT because the text card below is itself given document.title.
        activity.topTitle.setVisibility(kind == DocumentType.TEXT ? View.GONE : View.VISIBLE);
        activity.topSub.setText("solo tu · " + DraraNexActivity.kindLabel(kind));
        activity.topSub.setVisibility(View.VISIBLE);
        ViewGroup card;
        try {
          // Ordinal 0 decodes the bytes as UTF-8 text, 1 builds a framed image preview, 2 shows a
          // PDF card with an unreadable notice, and 3 uses addDocumentView.
          switch (kind.ordinal()) {
            case 0:
              card = Bytes2.buildTextCard(
                  activity, document.title, new String(bytes, CharsetConstants.UTF_8));
              activity.body.addView(card, new LinearLayout.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT) {{
                topMargin = TableProtocol.dpToPx(activity, 6);
                bottomMargin = TableProtocol.dpToPx(activity, 0);
              }});
              break;
            case 2:
              card = activity.buildPdfCard();
              activity.body.addView(card, TableProtocol.createMarginParams(activity, 6, 0, activity.dp(260), 12));
              View unreadable = TableProtocol.createBodyText(activity, "Non riusciamo ad aprire questo documento.");
              unreadable.setTag("private-document-unreadable");
              activity.body.addView(unreadable, TableProtocol.createMarginParams(activity, 14, 0, 0, 28));
              break;
            case 1:
              FrameLayout frame = new FrameLayout(activity);
              frame.setBackground(new GrainDrawable(
                  4f, frame.getContext(), true));
              // Elevation is 4dp rounded to whole pixels; at density 2.75, 4 × 2.75 + 0.5 = 11.5,
              // which casts to 11 px. BACKGROUND makes the shadow follow the drawable's outline.
              frame.setElevation((int) (4f * frame.getContext().getResources().getDisplayMetrics().density + 0.5f));
              frame.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
              frame.setPadding(activity.dp(9), activity.dp(9), activity.dp(9), activity.dp(18));
              PreviewImageView preview = new PreviewImageView(activity);
              preview.setAdjustViewBounds(true);
              // adjustViewBounds keeps the image's aspect ratio within a 333dp cap; at density 3
              // that is 999 px.
              preview.setMaxHeight((int) (333f * activity.getResources().getDisplayMetrics().density + 0.5f));
              preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
              preview.setContentDescription(document.title);
              frame.addView(preview, new FrameLayout.LayoutParams(
                  ViewGroup.LayoutParams.WRAP_CONTENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT,
                  Gravity.CENTER));
              card = frame;
              activity.body.addView(card, new LinearLayout.LayoutParams(
                  LinearLayout.LayoutParams.WRAP_CONTENT,
                  LinearLayout.LayoutParams.WRAP_CONTENT) {{
                topMargin = TableProtocol.dpToPx(activity, 6);
                bottomMargin = TableProtocol.dpToPx(activity, 0);
                gravity = Gravity.CENTER_HORIZONTAL;
              }});
              // The preview is filled from the document object by loadImageInto, not from the
              // decrypted bytes.
              activity.loadImageInto(preview, document, new MultiFunction2(7));
              break;
            case 3:
              card = activity.addDocumentView(activity.body, document);
              break;
            default:
              // Throwing here still runs the finally that zeroes the bytes, and it skips the hint,
              // the animation and the footer.
              throw new ProtocolException2(0);
          }
        } finally {
          // il testo in chiaro resta solo il tempo di arrivare a schermo
          Arrays.fill(bytes, 0, bytes.length, (byte) 0);
        }
        // Every kind except PDF gets the hint, because the PDF branch has already added its own
        // notice.
        if (kind != DocumentType.PDF) {
          activity.body.addView(TableProtocol.createBodyText(activity, "Questa copia la vedi solo tu. Per mostrarla, siediti a un tavolo e scegli «Metti sul tavolo»."), TableProtocol.createMarginParams(activity, 18, 0, 0, 28));
        }
        if (ValueAnimator.areAnimatorsEnabled()) {
          // The rotation is read before it is changed, so the card can settle back to it. The card
          // starts transparent, 20dp lower and 2 degrees off, then eases in over 320 ms.
          float target = card.getRotation();
          card.setAlpha(0f);
          card.setTranslationY(activity.dp(20));
          card.setRotation(target - 2f);
          card.animate().alpha(1f).translationY(0f).rotation(target)
              .setDuration(320L)
              .setInterpolator(ViewAnimations.DECELERATE_INTERPOLATOR).start();
        }
        // The button's action is a new binder in button mode that shares this page's activity,
        // label and document.
        activity.footer.addView(TableProtocol.createActionButton(activity,
            "Togli dalle tue cose", ButtonStyle.SOFT,
            "withdraw", null,
            new DocumentPageBinder(activity, label, document), 48),
            new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.footer.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
      }
      default: {
        DraraNexActivity activity = this.activity;
        String label = this.label;
        ImageSource2 document = this.document;
        // The argument is the tapped view; null fails getClass.
        View view = (View) first;
        view.getClass();
        // Taps are ignored while the activity is busy.
        if (!activity.busy) {
          // The navigation token is read at tap time and handed to the dialog together with the
          // document kind and label.
          int generation = activity.navToken;
          UiHelpers.runWith(activity,
              new WithdrawConfirmDialog(activity, document.kind, generation, label));
        }
        return Unit.INSTANCE;
      }
    }
  }
}

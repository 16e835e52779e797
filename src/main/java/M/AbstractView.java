/*
 * Ties a display adapter, a document model, a controller and a sparse array of overlays together,
 * and forwards most display work (bounds, invalidation, focus, visibility, message boxes, graphics
 * contexts) to the adapter. Layout is lazy: invalidateLayout marks this view and each overlay
 * dirty and queues a GUI update, and checkLayout runs layoutView later, only while the adapter is
 * displayable. Overlays are walked forward with overlayIter for layout, updates and teardown, and
 * backward with overlayIterRev for painting. getLock, rewindLock and setModel keep model lock
 * state consistent when the model reference is swapped.
 */
package M;

import BI.AC;
import BI.CC;
import BI.FJ;
import BI.N_2;
import BI.XF;

import O.L_2;
import O.PZ;
import O.QZ;
import O.UI;
import O.WZ;

import com.mirafen.CellException;

import java.awt.Dimension;
import java.awt.print.PrinterAbortException;

/**
 * 一般的なView実装クラス<br>
 * モデル、コントローラ、アダプタおよびオーバーレーを束ねる。
 */

public abstract class AbstractView extends XF implements CI.B_2 {
    /** モデルに対するコントローラ */
    protected Q_2 controller;
    /** データモデル */
    protected W_2 model;
    /**
     * レイアウトが変更されたかどうかのフラグ
     */
    protected boolean layoutInvalid;
    /**
     * Assigned once in each constructor; nearly every display method below delegates to this
     * object.
     */
    protected final Z_2 adapter;
    /** オーバーレー  */
    VI[] overlays = new VI[8];
    /** 文字のレイアウト情報 */
    private WZ textLayoutInfo;
    /** 文字列の描画範囲を取得するためのワーク */
    private int[] textBounds;
    /** transientに保持するビューのデータ */
    private transient Object viewData;

    /**
     * コンストラクタ
     *
     * @param model   ドキュメントモデル
     * @param adapter ビューのアダプタ
     */
    public AbstractView(final W_2 model, final Z_2 adapter) {
        this.model = model;
        // initAdapter substitutes a default adapter when none is given and points the adapter's
        // view field back at this view.
        this.adapter = this.initAdapter(adapter);
    }

    /**
     * コピーコンストラクタ。
     *
     * @param src 元ソース
     * @param ei  コピー情報
     */

    protected AbstractView(final AbstractView src, final BI.EI ei) {
        super(src, ei);
        // Only the adapter is taken here; model and controller are not assigned by this
        // constructor, and Z assigns them from the source.
        this.adapter = (Z_2) AC.getDstCopy(src.adapter, ei);
    }

    /**
     * Completes a copy from src: the model comes from AC.clone and the controller from
     * AC.getDstCopy. The cached text layout data and viewData are then dropped, so the copy
     * rebuilds them lazily rather than keeping the source's values. Layout, display and overlays
     * are all marked invalid, so the next checkLayout and repaint recompute everything.
     */
    protected void Z(final BI.II_2 src, final BI.EI ei) {
        final AbstractView atmpCli = (AbstractView) src;
        this.model = (W_2) AC.clone(atmpCli.model, ei);
        super.Z(src, ei);
        this.controller = (Q_2) AC.getDstCopy(atmpCli.controller, ei);

        this.layoutInvalid = true;
        this.textLayoutInfo = null;
        this.textBounds = null;
        this.viewData = null;

        this.invalidate();
        this.invalidateLayout();
        this.invalidateOverlays();
    }

    public void actionPerformed(final CI.B_2 e) {
    }

    /**
     * コントロールを追加する。
     */
    public void add(final Object control, final boolean skeleton, final int pos) {
        this.adapter.add(control, skeleton, pos);
    }

    /**
     * 原始コントロールをGUI階層アダプタに追加する
     *
     * @param control 追加原始コントロール
     * @param skeleton スケルトンフラッグ
     */
    public void add(final Object control, final boolean skeleton) {
        // -1 is the position that this overload passes to the three-argument add.
        this.add(control, skeleton, -1);
    }

    /**
     * レイアウトが無効化されていれば再レイアウトする。
     */
    public void checkLayout() {
        // Nothing happens while the adapter is not displayable, and layoutInvalid stays set, so
        // the pending layout runs on the first call after the adapter becomes displayable.
        if(this.adapter.isDisplayable()) {
            if(this.layoutInvalid) {
                this.layoutView();
                // The flag is cleared only after layoutView returns, so an exception thrown from
                // layoutView leaves the layout pending for the next call.
                this.layoutInvalid = false;
            }

            // Overlays run their own checkLayout on every displayable call, whether or not this
            // view's flag was set.
            for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
                this.getOverlay(i).checkLayout();
            }
        }
    }

    public void invalidateCheckScroll() {
        ;
    }

    public void checkScroll(final X_2 ph, final int oX, final int oY) {
    }

    /**
     * ビューを破棄し、オーバーレーとアダプタを解放する。
     */
    public void destroy() {
        // Overlays are destroyed before the adapter; their slots stay filled afterwards.
        for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
            this.getOverlay(i).destroy();
        }

        // 元のコントロールを削除
        this.adapter.destroy();
    }

    /**
     * ビューが持っているアダプタ
     *
     * @return AbstractViewAdapter ビューに対応するViewAdapter
     */
    public Z_2 getAdapter() {
        return this.adapter;
    }

    /**
     * ビューが表示されている座標を得る。
     */
    public void getBounds(QZ rect) {
        this.adapter.getBounds(rect);
    }

    /**
     * ビューの内部の座標を得る。枠線がある場合はその分を除く。
     */
    public void getClientRect(QZ rect) {
        // Example: an adapter at (10, 20) sized 100 by 50 with a border gives (11, 21) sized 98 by
        // 48, one pixel trimmed from each side. Without a border the adapter bounds are copied
        // unchanged. isBorder returns false at this level, so the trim applies only in subclasses
        // that override it.
        rect.x = (this.adapter.x);
        rect.y = (this.adapter.y);
        rect.width = (this.adapter.width);
        rect.height = (this.adapter.height);
        if(this.isBorder()) {
            rect.x++;
            rect.y++;
            rect.width -= 2;
            rect.height -= 2;
        }
    }

    /**
     * コントローラを取得する。
     *
     * @return controller コントローラ
     */
    public Q_2 getController() {
        return this.controller;
    }

    /**
     * 画面のグラフィックコンテキストを取得する。
     */
    public L_2 getDC() {
        return this.adapter.getDC();
    }

    /**
     * モデルのロックを取得する。取得中にモデルが差し替えられた場合は取得し直す。
     */
    public void getLock() {
        // Reads the current model, locks it, and keeps the lock only if this.model still refers to
        // that same object. If setModel replaced the model in between, the stale lock is released
        // and the loop retries on the new model.
        for(; ; ) {
            W_2 model = this.model;
            model.getLock();
            if(model == this.model) {
                break;
            }
            model.releaseLock();
        }
    }


    public W_2 getModel() {
        return this.model;
    }

    /**
     * パレットを取得します。
     *
     * @return パレット
     */
    public abstract UI getPalette();

    /**
     * ViewのpreferredSizeをaDimension形式で取得する
     *
     * @return preffered dimension
     */
    public Dimension getPreferredSize() {
        return this.adapter.getPreferredSize();
    }

    /**
     * 指定した表示矩形を更新領域として設定してビューを再描画する。
     *
     * @param rect 更新領域
     */
    public void invalidate(final QZ rect) {
        this.adapter.invalidate(rect.x, rect.y, rect.width, rect.height, true);
    }

    /**
     * ViewのinvalidateをAdapterのinvalidateに委譲する。
     */
    public void invalidate() {
        this.adapter.invalidate();
    }

    /** 指定した表示矩形を更新領域として設定してビューを再描画する。
     * @param rect 更新領域
     */
    public void invalidate(final PZ rect) {
        // The PZ form is converted to left and top plus getWidth and getHeight, while the QZ
        // overload above reads its x, y, width and height fields. Every overload passes true as
        // the last argument.
        this.adapter.invalidate(rect.left, rect.top, rect.getWidth(), rect.getHeight(), true);
    }

    /**
     * 指定した座標情報を更新領域として設定しビューを再描画する。
     *
     * @param x x座標
     * @param y y座標
     * @param width 幅
     * @param height 高さ
     */
    public void invalidate(final int x, final int y, final int width, final int height) {
        this.adapter.invalidate(x, y, width, height, true);
    }

    /**
     * ビューとすべてのオーバーレーのレイアウトを無効化する。
     */
    public void invalidateLayout() {
        // オーバレイ
        for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
            // Overlays are invalidated first. Then this view's flag is set and a GUI update is
            // queued, so the next checkLayout picks up both this view and its overlays.
            this.getOverlay(i).invalidateLayout();
        }

        this.layoutInvalid = true;
        this.updateGUILater();
    }

    public void invalidateOverlays() {
        for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
            this.getOverlay(i).invalidateOverlays();
        }
    }

    /**
     * GUIの更新をUIに依頼します。
     */
    public void updateGUILater() {
        this.adapter.updateGUILater();
    }

    /**
     * ビューが活動状態にあるかを判断する。
     *
     * @return true 活動状態 false 非活動状態
     */
    public boolean isActive() {
        return this.adapter.isActive();
    }

    /**
     * 枠線を描画するかどうかを判断する。
     */
    public boolean isBorder() {
        // Always false here. getClientRect and paint both consult it, so a subclass that returns
        // true makes paint draw a frame at the adapter bounds and makes getClientRect shrink the
        // client area to match.
        return false;
    }

    /**
     * ビューにフォーカスがあるかを判断する。
     *
     * @return true フォーカスがある false フォーカスがない
     */
    public boolean isFocus() {
        return this.adapter.isFocus();
    }

    /**
     * ビューが再描画可能状態にあるかを判断する。
     *
     * @return true 再描画可能
     */
    public boolean isRepaint() {
        return this.adapter.isRepaint();
    }

    /**
     * ビューが表示状態かを判断する。
     *
     * @return true 表示状態 false 非表示状態
     */
    public boolean isShowing() {
        return this.adapter.isShowing();
    }

    /**
     * ビューのレイアウトを行う。レイアウトが無効化されているときにcheckLayoutから呼び出される。
     */
    public void layoutView() {
    }

    /**
     * メッセージボックスを表示する。
     *
     * @param msg メッセージ
     * @param title メッセージボックスのタイトル
     * @param btnType メッセージボックスのボタンタイプ
     * @return メッセージボックスの戻り値
     */
    public int messageBox(final String msg, final String title, final short btnType) {
        return this.adapter.messageBox(msg, title, btnType);
    }

    /**
     * 枠線とオーバーレーを描画する。
     */
    public void paint(final L_2 paint, final int posX, final int posY,
                      final int width, final int height) {
        if(this.isBorder()) {
            // The frame has no fill and is drawn before the overlays, so the overlays paint over
            // it.
            paint.setNullFill();
            paint.setPen(83);
            paint.rectangle(this.adapter.x, this.adapter.y, (this.adapter.width),
                    (this.adapter.height));
        }

        // Reverse walk: the highest-index overlay paints first and index 0 paints last, so lower
        // indices end up on top.
        for(int i = this.overlayIterRev(); i >= 0; i = this.overlayIterRev(i)) {
            this.getOverlay(i).paint(paint, posX, posY, width, height);
        }
    }

    /**
     * オーバーレーを後ろから順に描く。
     */
    protected void drawOverlays(
            final L_2 g, final S.G_2 z,
            final PZ dirtyRect) {
        // Same back-to-front order as paint, so index 0 is drawn last.
        for(int i = this.overlayIterRev(); i >= 0; i = this.overlayIterRev(i)) {
            this.getOverlay(i).draw(g, z, dirtyRect);
        }
    }

    /**
     * 選択領域を表示する
     *
     * @param graphic グラフィックオブジェクト
     * @param diffX X座標
     * @param diffY Y座標
     * @param width 描画範囲（幅）
     * @param height 描画範囲（高さ
     */
    public void paintSelections(
            final L_2 graphic,
            final int diffX, final int
                    diffY,
            final int width,
            final int height) {
    }

    public void release(final L_2 g) {
        this.adapter.release(g);
    }

    public void releaseLock() {
        // Acts on whichever model is current, with no swap check like the one in getLock.
        this.model.releaseLock();
    }

    /**
     * コントロールを削除する。
     */
    public void remove(final Object control, final boolean skeleton) {
        this.adapter.remove(control, skeleton);
    }

    /**
     * ビューがフォーカスを持つようにする。
     */
    public void requestFocus() {
        this.adapter.requestFocus();
    }

    /**
     * ロックを指定回数分戻す。取得中にモデルが差し替えられた場合はやり直す。
     */
    public void rewindLock(final int n) {
        // Same retry pattern as getLock. If the model was replaced after rewindLock ran on the old
        // one, unwindLock is called on that old model and the rewind is repeated on the new one.
        for(; ; ) {
            W_2 model = this.model;
            model.rewindLock(n);
            if(model == this.model) {
                break;
            }
            model.unwindLock();
        }
    }

    public void scrollbarChanged(final CI.S_2 sb, final int value) {
    }

    public void scrollbarReleased(final CI.S_2 sb) {
    }

    /**
     * ビューの座標を設定する。
     *
     * @param x X座標
     * @param y Y座標
     * @param width 幅
     * @param height 高さ
     */
    public void setBounds(final int x, final int y, final int width,
                          final int height) {
        this.adapter.setBounds(x, y, width, height);
    }

    /**
     * Only the four bounds values reach setBounds; the clip values are not used at this level.
     */
    public void setBoundsWithClip(final int x, final int y, final int width,
                                  final int height, final int clipLeft, final int clipTop,
                                  final int clipRight, final int clipBottom) {
        this.setBounds(x, y, width, height);
    }

    /**
     * コントローラを設定する。
     *
     * @param controller コントローラ
     */
    public void setController(final Q_2 controller) {
        this.controller = controller;
    }

    /**
     * データモデルを設定する。旧モデルのロック状態を新モデルに移す。
     *
     * @param model データモデル
     */
    public void setModel(final W_2 model) {
        W_2 old = this.model;
        // Precondition: both the new model and the current model are non-null, otherwise getLock
        // or unwindLock throws NullPointerException. The new model is locked before it is stored.
        // The count returned by unwindLock on the old model is then replayed on the new one
        // through rewindLock, and finally the extra lock taken here is released.
        model.getLock();
        this.model = model;
        int nUnwind = old.unwindLock();
        model.rewindLock(nUnwind);

        model.releaseLock();
    }

    public void setRepaint(final boolean b) {
        this.adapter.setRepaint(b);
    }

    /**
     * ビューの可視状態を設定する。
     *
     * @param b true 表示する false 表示しない
     */
    public void setVisible(final boolean b) {
        this.adapter.setVisible(b);
    }

    /**
     * 例外処理のエラーダイアログを表示する。
     *
     * @param e 例外オブジェクト
     */
    public void showError(final Throwable e) {
        // A null Throwable throws NullPointerException here. Callers whose argument has static
        // type Exception reach the filtering overload below instead, because overload choice
        // follows the static type.
        this.showError(e.getLocalizedMessage());
    }

    /** エラーダイアログを表示する。
     * @param msg エラー文字列
     */
    public void showError(final String msg) {
        // The dialog title is the application name of the model's group; 513 is the button type
        // passed to messageBox.
        this.messageBox(msg, this.getGroup().getApplicationName(), (short) 513);
    }

    /**
     * エラーダイアログを表示する。
     *
     * @param e エラーオブジェクト
     */
    public void showError(final Exception e) {
        // Null exceptions, instances of N_2 and PrinterAbortException produce no dialog at all.
        if((e != null) && !(e instanceof N_2) && !(e instanceof PrinterAbortException)) {
            // A CellException whose getError() is 111 uses its own description as the dialog
            // title. Any other exception falls back to showError(String), which uses the
            // application name as the title.
            if((e instanceof CellException) && (((CellException) e).getError() == 111)) {
                this.messageBox(e.getLocalizedMessage(),
                        ((CellException) e).getDescription(),
                        (short) 513);
            } else {
                this.showError(e.getLocalizedMessage());
            }
        }
    }

    public int unwindLock() {
        return this.model.unwindLock();
    }

    public CC getGroup() {
        return this.model.getGroup();
    }

    /**
     * ビューの更新を行う。
     */
    public void updateView() {
        this.adapter.updateView();
    }

    /**
     * Adapterを設定する。
     */
    protected Z_2 initAdapter(Z_2 adapter) {
        if(adapter == null) {
            // A null argument means the adapter comes from createAdapter, which builds a
            // DefaultViewAdapter unless a subclass overrides it.
            adapter = this.createAdapter();
        }
        // アダプタにこのビューを設定する
        adapter.view = (VI) this;
        return adapter;
    }

    protected DefaultViewAdapter createAdapter() {
        return new DefaultViewAdapter();
    }

    /**
     * すべてのオーバーレーのGUIを更新します。
     */
    public void updateGUI() {
        for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
            this.getOverlay(i).updateGUI();
        }
    }

    /** 文字のレイアウト情報を取得します。
     * @return 文字のレイアウト情報
     */
    public WZ getTextLayoutInfo() {
        // Built on first use from the model's group and then cached; Z resets it to null so that a
        // copy fetches its own.
        if(this.textLayoutInfo == null) {
            this.textLayoutInfo = WZ.getTextLayoutInfo(this.getGroup());
        }

        return this.textLayoutInfo;
    }

    /** 文字列の描画範囲を取得する。
     * @param str 文字列
     * @return 描画範囲
     */
    public int[] getTextLayoutInfo(final BI.T_2 str) {
        // Null or empty strings return null without touching textBounds.
        if((str == null) || (str.m_nLength < 1)) {
            return null;
        }
        // The previous textBounds array is passed back in and the result is stored again, so the
        // caller receives the array this view holds, and the next call hands it back in.
        this.textBounds = this.getTextLayoutInfo().getTextLayoutInfo(this.textBounds, str);
        return this.textBounds;
    }

    /**
     * ビューのデータをtransientに保持する。
     */
    public void setViewData(final Object value) {
        this.viewData = value;
    }

    public Object getViewData() {
        return this.viewData;
    }

    /**
     * oy または width が 0 でない場合にオーバーレーを調整する。
     *
     * @param ox X方向の値
     * @param oy Y方向の値
     * @param width 幅の値
     * @param clip 表示領域
     */
    protected void adjustOverlaysIfChanged(
            final int ox, final int oy, final int width,
            final PZ clip) {
        // Only oy and width are tested. For example, ox=5, oy=0, width=0 skips the adjustment,
        // while ox=0, oy=3 calls adjustOverlays.
        if((oy != 0) || (width != 0)) {
            this.adjustOverlays(ox, oy, width, clip);
        }
    }

    /**
     * すべてのオーバーレーを調整する。
     *
     * @param ox X方向の値
     * @param oy Y方向の値
     * @param width 幅の値
     * @param clip 表示領域
     */
    protected void adjustOverlays(
            final int ox, final int oy, final int width,
            final PZ clip) {
        for(int i = this.overlayIter(); i >= 0; i = this.overlayIter(i)) {
            this.getOverlay(i).adjustOverlays(ox, oy, width, clip);
        }
    }

    public void onResize() {
    }

    public void onMove() {
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void addOverlay(final int index, final VI overlay) {
        // The array grows only when index is at or past the end, and the new length is index + 4.
        // For example, with the initial 8 slots, index 10 gives 14 slots: the old 8 are copied and
        // slots 11 to 13 stay empty. An existing slot is overwritten without destroying the
        // overlay it held, and a negative index throws ArrayIndexOutOfBoundsException.
        if(index >= this.overlays.length) {
            // During growth the overlay's controller receives this view's undo adapter, so both
            // controllers must be non-null at this point.
            overlay.controller.setUndoAdapter(this.controller.getUndoAdapter());
            final VI[] tmp = new VI[index + 4];
            System.arraycopy(this.overlays, 0, tmp, 0, this.overlays.length);
            this.overlays = tmp;
        }

        this.overlays[index] = overlay;
    }

    public boolean hasOverlay(final int index) {
        // Bounds-checked, unlike getOverlay.
        return (index >= 0) && (index < this.overlays.length) && (this.overlays[index] != null);
    }

    public void removeOverlay(final int index) {
        // Out-of-range or empty indexes are ignored; otherwise the overlay is destroyed before its
        // slot is cleared.
        if(this.hasOverlay(index)) {
            this.overlays[index].destroy();
            this.overlays[index] = null;
        }
    }

    public final int overlayIter() {
        // Starts before slot 0, so it returns the first non-null slot, or -1 when every slot is
        // empty.
        return this.overlayIter(-1);
    }

    public final int overlayIter(int index) {
        while(true) {
            // Returns the next non-null slot after index, or -1. For example, with overlays at 1
            // and 5, overlayIter() gives 1, overlayIter(1) gives 5 and overlayIter(5) gives -1,
            // which ends the for loops used throughout this class.
            if(++index >= this.overlays.length) {
                return -1;
            }

            if(this.overlays[index] != null) {
                return index;
            }
        }
    }

    public final int overlayIterRev() {
        return this.overlayIterRev(this.overlays.length);
    }

    public final int overlayIterRev(int index) {
        while(true) {
            // Mirror of overlayIter going downward. Starting from overlays.length, the same slots
            // 1 and 5 come back as 5, then 1, then -1; an index of 0 or below stops at once.
            if(index-- <= 0) {
                return -1;
            }

            if(this.overlays[index] != null) {
                return index;
            }
        }
    }

    public final VI getOverlay(final int index) {
        // No bounds check: an empty slot gives null and an out-of-range index throws
        // ArrayIndexOutOfBoundsException, so callers use indexes from the iterators or from
        // hasOverlay.
        return this.overlays[index];
    }

    /**
     * 印刷用オーバーレーを作成する。
     */
    public void createOverlaysForPrinter() {
    }

    /**
     * Inner base class whose getAdapter, getPalette and updateGUILater forward to the enclosing
     * view, so a client view object shares that view's adapter, palette and GUI update queue.
     */
    protected abstract class ClientViewImpl extends FJ implements ClientView {
        public Z_2 getAdapter() {
            return AbstractView.this.getAdapter();
        }

        public UI getPalette() {
            return AbstractView.this.getPalette();
        }

        public void updateGUILater() {
            AbstractView.this.updateGUILater();
        }
    }
}

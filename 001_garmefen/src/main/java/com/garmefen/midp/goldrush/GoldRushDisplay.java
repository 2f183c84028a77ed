/*
 * Runs a tile-based mining game on a canvas. Touch, key and command callbacks each store at most
 * one pending action, and a game thread started by start() consumes it once per tick. Each tick
 * reads a bitmask from ACTION_ARRAY that chooses which of the player, carts, water, dynamite and
 * explosions advance, all editing the byte grid held in display.field. The thread then requests a
 * repaint and waits for paint to copy the offscreen image to the screen. paint draws nothing until
 * setLevel supplies a level, and outcomes go back through the midlet's notifyFailed and
 * notifyExit.
 */
package com.garmefen.midp.goldrush;

import com.garmefen.midp.bigblocks.BlockField;
import com.garmefen.midp.bigblocks.FieldDisplay;
import com.garmefen.midp.shared.GameCanvas;
import com.garmefen.shared.ui.Dimension;
import com.garmefen.shared.ui.Location;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and game-thread body in one object. Every mutable game value lives in the fields at the
 * bottom and is shared by the input callbacks and the thread, with pendingAction as their only
 * handoff.
 */
public final class GoldRushDisplay extends GameCanvas implements GoldRushConstants,
    Runnable
{
    /***
    * ベースコンストラクタ
    * @param canvas 参照CANVASオブジェクト(Not NULL)
    * @exception none
    ***/
    public GoldRushDisplay(
        final Canvas canvas,
        final GoldRushMidlet midlet,
        final Image[] blocks,
        final Image[] status,
        final long frameDelay) {
        super(canvas);

        this.midlet = midlet;
        this.frameDelay = frameDelay;
        // The three Vectors start with capacity 3 and grow as needed; initLevelState empties them
        // on every (re)start.
        explosions = new java.util.Vector(3);
        dynamites = new java.util.Vector(3);
        waterFields = new java.util.Vector(3);
        // Both Cart objects are reused for the whole session. cart is the one the player rides or
        // pushes, and spareCart is the second cart or rock that cart pushes ahead of it.
        cart = new Cart();
        spareCart = new Cart();
        display = new FieldDisplay(blocks);
        statusBar = new StatusBar(status);
    }

    /**
    * イベントを処理する
    * @param command Commandオブジェクト
    * @param disp Displayableオブジェクト
    * @return なし
    * @exception none
    */
    public void commandAction(final Command command, final Displayable disp) {
        // Any command, whichever it is, queues NOTIFY_FAILED, but only when nothing is pending, so
        // an unread move is never overwritten.
        if (pendingAction == 0) {
            pendingAction = NOTIFY_FAILED;
        }
    }

    /***
    * プレイエリア画面のタッチ入力を処理する
    * @param x X座標
    * @param y Y座標
    * @return なし
    * @exception none
    ***/
    public void pointerPressed(final int x, final int y) {
        // Input is ignored while an earlier action is still unread. A tap on the field becomes a
        // move toward that tile, and a tap elsewhere is tested against the status bar's hack and
        // dynamite areas, in that order.
        if (pendingAction == 0) {
            final int row = display.getRow(y);
            final int col = display.getColumn(x);

            // getRow and getColumn return -1 for points outside the visible block window, which
            // routes the tap to the status-bar checks.
            if (row != -1 && col != -1) {
                selectTargetAction(row, col);
            }
            else if (statusBar.insideHack(x, y)) {
                pendingAction = HACK;
            } else if (statusBar.insideDynamite(x, y)) {
                pendingAction = DYNAMITE;
            }
        }
    }

    /***
    * タッチ位置から移動アクションを選択する
    * @param row 行
    * @param col 列
    * @return なし
    * @exception none
    ***/
    private void selectTargetAction(final int row, final int col) {
        // カート搭乗中はカートの位置と向きを基準にする
        final Location loc;
        final int dir;
        // While riding, the cart's location and heading stand for the player, because player.loc
        // is only copied from the cart on dismount.
        if (player.state == Player.PLAYER_CART) {
            loc = cart.loc;
            dir = cart.dir;
        }
        else {
            loc = player.loc;
            dir = player.dir;
        }

        // A tap in the same row or column moves straight toward it. Example: at (3,5), a tap at
        // (7,5) gives MOVE_EAST. A tap on the reference tile itself matches neither comparison and
        // leaves pendingAction at 0.
        if (row == loc.y) {
            if (col > loc.x) {
                pendingAction = MOVE_EAST;
            }
            else if (col < loc.x) {
                pendingAction = MOVE_WEST;
            }
        }
        else if (col == loc.x) {
            if (row > loc.y) {
                pendingAction = MOVE_SOUTH;
            }
            else if (row < loc.y) {
                pendingAction = MOVE_NORTH;
            }
        }
        // 現在方向優先
        else {
            // A diagonal tap can only continue in the current heading, and only if the target lies
            // on that side; otherwise pendingAction becomes 0. Example: facing EAST at (3,5), a
            // tap at (6,8) gives MOVE_EAST, and a tap at (1,8) gives 0.
            switch (dir) {
                case WEST:
                    pendingAction = col < loc.x ? MOVE_WEST : 0;
                    break;

                case SOUTH:
                    pendingAction = row > loc.y ? MOVE_SOUTH : 0;
                    break;

                case NORTH:
                    pendingAction = row < loc.y ? MOVE_NORTH : 0;
                    break;

                case EAST:
                    pendingAction = col > loc.x ? MOVE_EAST : 0;
                    break;
            }
        }
    }

    /***
    * ドラッグアクション
    * @param x ドラッグX座標
    * @param y ドラッグY座標
    * @return なし
    * @exception none
    ***/
    public void pointerDragged(final int x, final int y) {
        // Works like a tap on the field but skips the status-bar buttons. Dragging therefore keeps
        // issuing moves toward the finger as each previous one is consumed.
        if (pendingAction == 0) {
            final int row = display.getRow(y);
            final int col = display.getColumn(x);

            if (row != -1 && col != -1) {
                selectTargetAction(row, col);
            }
        }
    }

    /***
    * キー押下
    * @param keyCode キーコード
    * @return なし
    * @exception none
    ***/
    public void keyPressed(final int keyCode) {
        if (pendingAction == 0) {
            // Progress through keySequence: each matching key advances sequenceIndex, and any
            // other key resets it to 0. Example: after the first two entries, a key equal to the
            // first entry but not the third resets progress to 0 rather than to 1.
            if (keyCode == keySequence[sequenceIndex]) {
                sequenceIndex++;

                if (sequenceIndex == keySequence.length) {
                    // cheat code
                    pendingAction = NOTIFY_EXIT;
                    return;
                }
            }
            else {
                sequenceIndex = 0;
            }

            // Raw key codes are matched against Canvas game actions; keys with no match leave
            // pendingAction at 0. GAME_B restarts the level and GAME_C gives it up.
            switch (key2game(keyCode)) {
            case Canvas.UP:
                pendingAction = MOVE_NORTH;
                break;

            case Canvas.LEFT:
                pendingAction = MOVE_WEST;
                break;

            case Canvas.RIGHT:
                pendingAction = MOVE_EAST;
                break;

            case Canvas.DOWN:
                pendingAction = MOVE_SOUTH;
                break;

            case Canvas.FIRE:
                pendingAction = HACK;
                break;

            case Canvas.GAME_A:
                pendingAction = DYNAMITE;
                break;

            case Canvas.GAME_B:
                pendingAction = RESTART;
                break;

            case Canvas.GAME_C:
                pendingAction = NOTIFY_FAILED;
                break;
            }
        }
    }

    /***
    * キーリピートアクション
    * @param keyCode キーコード
    * @return なし
    * @exception none
    ***/
    public void keyRepeated(final int keyCode) {
        if (pendingAction == 0) {
            // A held key breaks the key sequence and repeats only movement and FIRE, so dynamite,
            // restart and give-up each need a fresh press.
            sequenceIndex = 0;

            switch (key2game(keyCode)) {
            case Canvas.UP:
                pendingAction = MOVE_NORTH;
                break;

            case Canvas.LEFT:
                pendingAction = MOVE_WEST;
                break;

            case Canvas.RIGHT:
                pendingAction = MOVE_EAST;
                break;

            case Canvas.DOWN:
                pendingAction = MOVE_SOUTH;
                break;

            case Canvas.FIRE:
                pendingAction = HACK;
                break;
            }
        }
    }

    /**
    * 内部画面を画面に転送する
    * @param g 画面グラフィックオブジェクト
    * @return なし
    * @exception none
    */
    public void paint(final Graphics g) {
        // level is null until setLevel, so repaints before the first level draw nothing.
        if (level != null) {
            // The clip is reset to the full canvas so that no clip left on the shared offscreen
            // graphics trims the layers drawn below.
            offscreenGraphics.setClip(0, 0, getWidth(), getHeight());

            // Drawing order is field tiles, then the player, then both carts, so sprites cover the
            // tiles under them.
            display.paint();
            paintPlayer();
            paintCart(cart);
            paintCart(spareCart);

            // The status bar is redrawn only when it has flagged itself invalid; otherwise its
            // last drawing stays in the offscreen image.
            if (statusBar.invalid) {
                statusBar.paint(offscreenGraphics);
            }

            g.drawImage(offscreenImage, 0, 0,
                Graphics.LEFT | Graphics.TOP);
            // Clearing this flag releases run(), which polls it after each tick to wait for the
            // frame to reach the screen.
            repaintPending = false;
        }
    }

    /***
    * プレイヤーを描画する
    * @return なし
    * @exception none
    ***/
    private void paintPlayer() {
        // A riding player is not drawn here, because the TRACK_MAN_* cart image already shows
        // them. An image of -1, which playerAt assigns on a hit, hides the sprite until a dead
        // image is set.
        if (player.state != Player.PLAYER_CART && player.image != -1) {
            display.paintBlock(player.image,
                player.loc.x, player.loc.y, player.loc.index,
                player.xOffset, player.yOffset);
        }
    }

    /***
    * カートを描画する
    * @return なし
    * @exception none
    ***/
    private void paintCart(final Cart cart) {
        // An invalid cart already exists only as a field tile written by finishCartMove or
        // pushCart, and a cart inside a tunnel is hidden until it re-emerges.
        if (cart.state != Cart.CART_INVALID && cart.state != Cart.CART_TUNNEL) {
            display.paintBlock(cart.image,
                cart.loc.x, cart.loc.y, cart.loc.index,
                cart.xOffset, cart.yOffset);
        }
    }

    /**
    * スレッドを開始する
    * @exception none
    * @return なし
    */
    public void start() {
        // Only one thread is created. Calling start again while gameThread is set does nothing.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
    * スレッドを解放する
    * @exception none
    * @return なし
    */
    public void stop() {
        // run() checks gameThread at the top of each tick and in its repaint wait, so the thread
        // exits after finishing its current tick.
        gameThread = null;
    }

    /***
    * レベルを設定する
    * @param level Levelオブジェクト
    * @return true(設定は正常終了した)
    *         false(設定は正常終了しなかった)
    * @exception none
    ***/
    public boolean setLevel(final Level level) {
        this.level = level;
        blockField = level.field;

        // Half block sizes are the offsets that draw a walker or cart midway between two tiles
        // during a step.
        halfBlockWidth = blockField.blockWidth >> 1;
        halfBlockHeight = blockField.blockHeight >> 1;

        // The offscreen buffer is kept across levels and rebuilt only when the canvas size no
        // longer matches it.
        if (offscreenImage == null ||
            offscreenImage.getWidth() != getWidth() ||
            offscreenImage.getHeight() != getHeight()) {
            offscreenImage = Image.createImage(getWidth(), getHeight());
            offscreenGraphics = offscreenImage.getGraphics();
        }
        // Clearing to black blanks any margins outside the field window, such as the side strips
        // left when the field is narrower than the screen.
        offscreenGraphics.setColor(0x000000);
        offscreenGraphics.fillRect(0, 0, getWidth(), getHeight());
        // Returns false when the field lacks a start tile or an exit tunnel.
        return initLevelState();
    }

    /***
    * レベル状態を初期化する
    * @return true(正常終了した)
    *         false(初期化は正常終了しなかった)
    * @exception none
    ***/
    private boolean initLevelState() {
        // Also run by RESTART, so any queued input and partial key sequence are dropped on every
        // (re)start.
        pendingAction = 0;
        sequenceIndex = 0;
        final int disp_width = getWidth();
        // ステータスバーの高さ(32)を除く
        final int disp_height = getHeight() - StatusBar.BAR_HEIGHT;

        // The window holds as many whole blocks as fit, capped at the field size, and is centred
        // horizontally. Example: a 240-pixel width, 16-pixel blocks and a 12-wide field give
        // min(15,12)=12 columns and x = 120 - 96 = 24. StatusBar.BAR_HEIGHT is reserved below the
        // window.
        final int disp_blcw = Math.min(disp_width / blockField.blockWidth,
                                                    blockField.width);
        final int disp_blch = Math.min(disp_height / blockField.blockHeight,
                                                    blockField.height);
        final int x = Math.max((disp_width >> 1) -
            ((disp_blcw * blockField.blockWidth) >> 1), 0);
        final int y = 0;
        display.init(blockField, x, y,
            disp_blcw, disp_blch, offscreenImage, offscreenGraphics);
        // The status bar sits directly under the field window, at the same x and width.
        statusBar.init(level.hack, level.dynamite, level.limit,
            new Dimension(x, display.displayDim.height,
                display.displayDim.width, StatusBar.BAR_HEIGHT));
        // scrollMargin is how close, in tiles, the player or a cart may get to the window edge
        // before scrollIfNeeded shifts the view. It becomes 2 when the window shows at least 10
        // rows.
        scrollMargin = 1;

        if (display.blockDim.height >= 10) {
            scrollMargin++;
        }

        Location loc;

        // The MAN_WALK_S1 tile marks the start. The player then becomes a sprite, and its tile is
        // overwritten with BG1 just below.
        if ((loc = blockField.getPosition(MAN_WALK_S1)) == null) {
            return false;
        }

        player = new Player(loc,
            SOUTH, Player.PLAYER_REST, 1000, MAN_WALK_S1);
        display.set(BG1, loc);

        // The level cannot be played without an exit tunnel, because updateCartOnTrack compares
        // carts against exitLocation.
        exitLocation = blockField.getPosition(EXIT_TUNNEL);

        if (exitLocation == null) {
            return false;
        }

        // No cart is active until the player steps onto one, so neither is drawn or updated.
        cart.state = Cart.CART_INVALID;
        spareCart.state = Cart.CART_INVALID;

        waterFields.removeAllElements();

        Location[] wloc = blockField.getPositions(WATER1_1);

        WaterField wfield = null;

        // Each WATER1_1 tile joins the first existing WaterField whose add accepts it, or starts a
        // new field. wfield then names the owning field, and that field's newImage replaces the
        // tile. BG1 is given to each item as its ground.
        for (int i = 0; i < wloc.length; i++) {
            boolean added = false;

            WaterItem item = new WaterItem(wloc[i], BG1);
            java.util.Enumeration e = waterFields.elements();

            while (e.hasMoreElements()) {
                if ((wfield = (WaterField)e.nextElement()).add(item)) {
                    added = true;
                    break;
                }
            }

            if (!added) {
                wfield = new WaterField(item);
                waterFields.addElement(wfield);
            }

            display.set(wfield.newImage(), wloc[i]);
        }

        // Explosions and dynamite from a previous attempt are discarded, so no old fuse fires
        // after a restart.
        dynamites.removeAllElements();
        explosions.removeAllElements();
        return true;
    }

    /**
    * メインスレッド内部処理
    * @param none
    * @return なし
    * @exception none
    */
    public void run() {
        // actionIndex cycles through ACTION_ARRAY. Each entry is a bitmask of the subsystems to
        // advance that tick, which lets them run at different rates.
        int actionIndex = 0;

        // 直近に受け付けたアクション
        int action = 0;

        try {
            while (gameThread != null) {
                int actions;
                final long startTime = System.currentTimeMillis();

                if (actionIndex == ACTION_ARRAY.length) {
                    actionIndex = 0;
                }

                actions = ACTION_ARRAY[actionIndex++];

                // action is refreshed only on HANDLE_KEY ticks; on other ticks the previous value
                // is passed on. handlePlayerInput and updateCart test the HANDLE_KEY bit before
                // moving on it, so it is not acted on twice.
                if ((actions & HANDLE_KEY) != 0) {
                    action = pendingAction;
                    // 読み取ったアクションだけ消す(その間の入力を失わない)
                    if (action != 0) {
                        // Returning pendingAction to 0 reopens the input callbacks, which ignore
                        // events while an action is waiting.
                        pendingAction = 0;
                    }
                    // Only NOTIFY_FAILED, RESTART and NOTIFY_EXIT are handled here. Movement, HACK
                    // and DYNAMITE values pass through unchanged to handlePlayerInput.
                    handlePendingAction(action);
                }

                if ((actions & HANDLE_PLAYER) != 0) {
                    handlePlayerInput(actions, action);
                }

                // Carts update only while the main cart is valid. spareCart advances before cart
                // on each such tick, and updateCart does nothing for a cart in CART_INVALID.
                if ((actions & HANDLE_CART) != 0 &&
                    cart.state != Cart.CART_INVALID) {
                    updateCart(spareCart, actions, action);
                    updateCart(cart, actions, action);
                }

                if ((actions & HANDLE_WATER) != 0 &&
                    waterFields.size() > 0) {
                    updateWaterFields();
                }

                if ((actions & HANDLE_DYNAMITE) != 0 &&
                    dynamites.size() > 0) {
                    updateDynamites();
                }

                if ((actions & HANDLE_EXPLOSION) != 0 &&
                    explosions.size() > 0) {
                    updateExplosions();
                }

                // The flag is set before repaint() so that the wait below lasts until paint has
                // actually copied this frame.
                repaintPending = true;
                repaint();

                // The sleep keeps a fixed tick period. Example: with frameDelay 100 and 30 ms of
                // work, the thread sleeps 70 ms; if the work takes longer than frameDelay, it does
                // not sleep.
                try {
                    long delay = frameDelay -
                        (System.currentTimeMillis() - startTime);
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }

                    // 描画が終わるまで最大2秒待つ
                    int loopCount = 0;
                    // loopCount adds up milliseconds in 50 ms steps, so the thread makes at most
                    // 40 sleeps before moving on without the repaint.
                    int waitStep = 50;
                    while ((gameThread != null) && repaintPending && (loopCount < 2000)){
                        Thread.sleep(waitStep);
                        loopCount=loopCount+waitStep;
                    }
                }
                catch (final InterruptedException ex) {
                }
            }
        }
        catch (final Exception e) {
            // Any exception ends the loop after printing. gameThread stays set, so start() will
            // not create a new thread until stop() clears it.
            e.printStackTrace();
        }
    }

    /***
    * 水影響を更新する
    * @return なし
    * @exception none
    ***/
    private void updateWaterFields() {
        // i is advanced by hand because removeElementAt shifts later fields down into the current
        // slot.
        for (int i = 0; i < waterFields.size();) {
            boolean expanded = false;
            WaterField wfield = (WaterField)waterFields.elementAt(i);

            if (wfield.invalid) {
                // An invalidated field with no items left is dropped from the list.
                if (wfield.first == null) {
                    waterFields.removeElementAt(i);
                }
                else {
                    // 無効化された水域は1回に3マスずつ元のイメージへ戻す
                    int exp_cnt = 0;
                    // Each update restores up to three items from the head of the list by
                    // advancing wfield.first, and keeps animating the rest. Example: 7 items drain
                    // over three updates, as 3, 3 and 1.
                    WaterItem item = wfield.first;

                    while (item != null) {
                        if (exp_cnt++ < 3) {
                            // A player standing on a tile as it is restored gets a dead image: the
                            // explosion one if they were caught by a blast, otherwise the drowned
                            // one.
                            if (item.loc.index == player.loc.index) {
                                player.image = (player.state == Player.PLAYER_EXPLODED) ?
                                    MAN_DEAD_EXPL : MAN_DEAD_DROWNED;
                            }
                            display.set(item.image, item.loc);
                            item = wfield.first = wfield.first.next;
                        }
                        else {
                            display.set(
                                wfield.nextImage(display.field[item.loc.index]),
                                item.loc);
                            item = item.next;
                        }
                    }
                    i++;
                }
            }
            else {
                // A valid field is animated once around its ring, starting at current. At most one
                // new tile is added per update, and current moves to the item that spread so the
                // next update starts there.
                final WaterItem cur = wfield.current;
                WaterItem item = cur;

                while (!wfield.invalid) {
                    display.set(
                        wfield.nextImage(display.field[item.loc.index]),
                        item.loc);
                    WaterItem next;

                    // 1回につき1マスだけ広がる
                    if (!expanded &&
                        (next = findWaterExpansion(wfield, item)) != null) {
                        // The new tile takes the field's image and is added to the field's items.
                        display.set(wfield.newImage(), next.loc);
                        wfield.addExpanded(next);

                        expanded = true;
                        wfield.current = item;
                    }

                    // After the last item the walk wraps to first, and it stops on arriving back
                    // at the item it started from.
                    if ((item = item.next != null ? item.next : wfield.first)
                        == cur) {
                        break;
                    }
                }

                i++;
            }
        }
    }

    /***
    * 水が広がる先を探す
    * @param wfield 影響を受けるWaterFieldオブジェクト(Not NULL)
    * @param item 広がる元のアイテム(Not NULL)
    * @return WaterItem(広がった先のアイテム)
    *         NULL(広がれる先がない)
    * @exception none
    ***/
    private WaterItem findWaterExpansion(
        final WaterField wfield,
        final WaterItem item) {
        // Up to WaterItem.dir.length neighbours are tried, and each getNextDir call supplies the
        // next direction to try for this item.
        for (int i = 0; i < WaterItem.dir.length; i++) {
            int index = item.loc.index;
            int x = item.loc.x;
            int y = item.loc.y;

            switch (item.getNextDir()) {
            case WEST:
                index = item.loc.index - 1;
                x--;
                break;

            case SOUTH:
                index = item.loc.index + blockField.width;
                y++;
                break;

            case NORTH:
                index = item.loc.index - blockField.width;
                y--;
                break;

            case EAST:
                index = item.loc.index + 1;
                x++;
                break;
            }

            // The x test stops a west or east step from wrapping to the next row; the index range
            // covers top and bottom. Example: in a 10-wide field, EAST from x=9, index 19, gives
            // index 20 but x=10, so it is rejected.
            if (x >= 0 && x < blockField.width &&
                index >= 0 && index < display.size) {
                byte data;

                switch (data = display.field[index]) {
                // Ground, pick-ups and plain or broken track flood, and a player standing there
                // drowns through playerAt. Lit dynamite floods and its fuse keeps running unseen.
                // Carts, rocks on track and stoppers flood with their tile kept. Any other tile
                // makes the loop try the next direction.
                case BG1:
                case BG2:
                case BG3:
                case BG_EXPL:
                case DYNAMITE0:
                case PICK:
                case TRACK_BROKEN_CROSS:
                case TRACK_BROKEN_EW:
                case TRACK_BROKEN_NS:
                case TRACK_CROSS:
                case TRACK_EW:
                case TRACK_NS:
                    // 当たり判定
                    playerAt(index, Player.PLAYER_DROWNED, -1);
                    break;

                case DYNAMITE1:
                case DYNAMITE2:
                case DYNAMITE3:
                case DYNAMITE4:
                case DYNAMITE5:
                    // 水に沈んだダイナマイトは表示しない
                    data = BG_EXPL;
                    // The tile kept for this item becomes BG_EXPL rather than the dynamite frame.
                    // The first Dynamite found at this index, searching from the end, is marked
                    // hidden so updateDynamites stops drawing it.
                    int runner = dynamites.size();

                    while (runner > 0) {
                        Dynamite dmite = (Dynamite)dynamites.elementAt(--runner);

                        if (dmite.loc.index == index) {
                            dmite.hide = true;
                            break;
                        }
                    }
                    break;

                case TRACK_CROSS_CART_EW:
                case TRACK_CROSS_CART_NS:
                case TRACK_CROSS_ROCK_EW:
                case TRACK_CROSS_ROCK_NS:
                case TRACK_CART_EW:
                case TRACK_ROCK_EW:
                case TRACK_CART_NS:
                case TRACK_ROCK_NS:
                case STOPPER_E:
                case STOPPER_N:
                case STOPPER_S:
                case STOPPER_W:
                    break;

                default:
                    continue;
                }
                // The tile found here, or BG_EXPL for dynamite, goes into the new item; for the
                // first water tiles, initLevelState passes BG1 in this place.
                return new WaterItem(new Location(x, y, index), data);
            }
        }
        return null;
    }

    /***
    * カートを更新する
    * @param cart 更新されるCartオブジェクト(Not NULL)
    * @param actionmask 行動マスク
    * @param direction 移動アクション
    * @return なし
    * @exception none
    ***/
    private void updateCart(final Cart cart,
        final int actionmask, final int direction) {
        // Cart state machine. A resting cart moves only on key ticks and only while the player is
        // aboard. MOVE and MOVE_BETWEEN alternate to make a two-tick step. INTO_TUNNEL restores
        // the tunnel tile and hides the cart. A push takes two ticks: the first copies the
        // walker's half-step offset, and the second lands the cart as a tile.
        switch (cart.state) {
        case Cart.CART_REST:
            if (cart.player && (actionmask & HANDLE_KEY) != 0) {
                pushCart(cart, direction);
            }
            break;

        case Cart.CART_MOVE:
        case Cart.CART_MOVE_BETWEEN:
            advanceCart(cart);
            break;

        case Cart.CART_INTO_TUNNEL:
            display.set(cart.loc);
            cart.state = Cart.CART_TUNNEL;
            break;

        case Cart.CART_TUNNEL:
            updateCartOnTrack(cart);
            break;

        case Cart.CART_PUSH:
            cart.state = Cart.CART_PUSH_BETWEEN;
            cart.xOffset = player.xOffset;
            cart.yOffset = player.yOffset;
            break;

        case Cart.CART_PUSH_BETWEEN:
            finishCartMove(cart);
            break;
        }
    }

    /***
    * カートを軌道に乗せる
    * @param cart カートオブジェクト(Not NULL)
    * @return なし
    * @exception none
    ***/
    private void updateCartOnTrack(final Cart cart) {
        // A hidden cart at the exit ends the level. Otherwise the first level.conn entry that
        // returns a location for this cart decides where it comes out.
        connectionTarget = null;

        if (cart.loc.index == exitLocation.index) {
            pendingAction = NOTIFY_EXIT;
            return;
        }

        for (int i = 0; i < level.conn.length; i++) {
            if ((connectionTarget =
                level.conn[i].getConnLocation(cart.loc)) != null) {
                break;
            }
        }
        if (connectionTarget == null) {
            // 接続先がなければ現在位置のまま
            connectionTarget = cart.loc;
        }

        // The cart comes out only when neither axis needs a scroll. Each scrollIfNeeded call moves
        // the view one tile, and the x check runs first and skips the y check when it scrolls. A
        // far-off target is therefore reached over several ticks while the cart waits in the
        // tunnel.
        if (!scrollIfNeeded(
                (cart.loc.x <= connectionTarget.x) ? EAST : WEST,
                connectionTarget.x, connectionTarget.y) &&
            !scrollIfNeeded(
                (cart.loc.y <= connectionTarget.y) ? SOUTH : NORTH,
                connectionTarget.x, connectionTarget.y)) {
            // The tunnel tile at the target sets the exit direction, opposite to the tunnel's
            // letter (TUNNEL_E sends the cart WEST). If that tile is not a tunnel, the state stays
            // CART_TUNNEL and this is tried again next tick.
            switch (display.field[connectionTarget.index]) {
            case TUNNEL_E: {
                cart.setMove(WEST,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    Cart.CART_MOVE,
                    TUNNEL_MAN_E);
                break;
            }

            case TUNNEL_N: {
                cart.setMove(SOUTH,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    Cart.CART_MOVE,
                    TUNNEL_MAN_N);
                break;
            }

            case TUNNEL_S: {
                cart.setMove(NORTH,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    Cart.CART_MOVE,
                    TUNNEL_MAN_S);
                break;
            }

            case TUNNEL_W: {
                cart.setMove(EAST,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    Cart.CART_MOVE,
                    TUNNEL_MAN_W);
            }
            }
        }
    }

    /***
    * カートを移動させる
    * @param cart 移動カート名(Not NULL)
    * @param new_dir cart新方向
    * @param x cart新X軸座標
    * @param y cart新Y軸座標
    * @param index cart新管理位置
    * @param xOffset cart移動描画上のX座標
    * @param yOffset cart移動描画上のY座標
    * @param new_image cart表示イメージインデックス
    * @return true(cartは動いた)
    *         false(cartは動かなかった)
    * @exception none
    ***/
    private boolean tryCartMove(final Cart cart, final int new_dir,
        final int x, final int y, final int index,
        final int xOffset, final int yOffset, final int new_image) {
        // A target outside the field returns false and leaves the cart untouched.
        if (x >= 0 && x < blockField.width &&
            y >= 0 && y < blockField.height) {
            switch (display.field[index]) {
            // Track and tunnel tiles accept the cart. The old tile is redrawn, and the cart enters
            // CART_MOVE_BETWEEN on the new tile with the given half-block offset. If the view
            // scrolled, the offset is dropped and the cart is drawn squarely on its new tile.
            case TRACK_CROSS:
            case TRACK_EW:
            case TRACK_NS:
            case TUNNEL_E:
            case TUNNEL_N:
            case TUNNEL_S:
            case TUNNEL_W:
                // 開始地点リフレッシュ描画
                display.set(cart.loc);
                // 移動地点へセットする
                cart.setMove(new_dir, x, y, index, xOffset, yOffset,
                    Cart.CART_MOVE_BETWEEN,
                    new_image);

                if (scrollIfNeeded(new_dir, x, y)) {
                    cart.xOffset = 0;
                    cart.yOffset = 0;
                }
                return true;

            // A blocked cart standing on a tunnel tile goes into it and returns true. Otherwise it
            // stops: it keeps the new heading and image, rests, and returns false.
            default:
                // 現在地が軌道の起点なら軌道上の移動へ
                switch (display.field[cart.loc.index]) {
                case TUNNEL_E:
                case TUNNEL_N:
                case TUNNEL_S:
                case TUNNEL_W:
                        cart.state = Cart.CART_INTO_TUNNEL;
                        return true;

                }
                break;
            }
            cart.image = new_image;
            cart.dir = new_dir;
            cart.state = Cart.CART_REST;
        }
        return false;
    }

    /***
    * カートを次へ移動させる
    * @param cart 移動カート名(Not NULL)
    * @return なし
    * @exception none
    ***/
    private void advanceCart(final Cart cart) {
        // The tile under the cart's previous location is redrawn first, so the sprite leaves no
        // trace.
        display.set(cart.prevLoc);

        // From CART_MOVE the cart tries the next tile in its heading, drawn half a block back
        // toward where it came from. Example: going EAST from x=4, it moves to x=5 with xOffset
        // -halfBlockWidth.
        if (cart.state == Cart.CART_MOVE) {
            switch (cart.dir) {
            case WEST:
                tryCartMove(cart, WEST,
                    cart.loc.x - 1, cart.loc.y, cart.loc.index - 1,
                    halfBlockWidth, 0,
                    TRACK_MAN_W);
                break;

            case SOUTH:
                tryCartMove(cart, SOUTH,
                    cart.loc.x, cart.loc.y + 1, cart.loc.index + blockField.width,
                    0, -halfBlockHeight,
                    TRACK_MAN_S);
                break;

            case NORTH:
                tryCartMove(cart, NORTH,
                    cart.loc.x, cart.loc.y - 1, cart.loc.index - blockField.width,
                    0, halfBlockHeight,
                    TRACK_MAN_N);
                break;

            case EAST:
                tryCartMove(cart, EAST,
                    cart.loc.x + 1, cart.loc.y, cart.loc.index + 1,
                    -halfBlockWidth, 0,
                    TRACK_MAN_E);
                break;
            }
        }
        else {
            // The second half of a step: the offset is cleared and the cart either enters the
            // tunnel it now stands on, with the matching image, or returns to CART_MOVE for the
            // next tile.
            switch (display.field[cart.loc.index]) {
            case TUNNEL_E:
                cart.image = TUNNEL_MAN_E;
                cart.state = Cart.CART_INTO_TUNNEL;
                break;

            case TUNNEL_N:
                cart.image = TUNNEL_MAN_N;
                cart.state = Cart.CART_INTO_TUNNEL;
                break;

            case TUNNEL_S:
                cart.image = TUNNEL_MAN_S;
                cart.state = Cart.CART_INTO_TUNNEL;
                break;

            case TUNNEL_W:
                cart.image = TUNNEL_MAN_W;
                cart.state = Cart.CART_INTO_TUNNEL;
                break;

            default:
                cart.state = Cart.CART_MOVE;
                break;
            }

            cart.xOffset = 0;
            cart.yOffset = 0;
        }
    }

    /***
    * カートの設置位置に応じて移動終了する
    * @param cart 終了カートオブジェクト(Not NULL)
    * @return なし
    * @exception none
    ***/
    private void finishCartMove(final Cart cart) {
        // A pushed cart or rock landing on a crossing takes the crossing variant of its image, so
        // the crossing stays under it. The Cart object is then freed, and the load lives on only
        // as this field tile.
        int landing = cart.image;

        if (display.field[cart.loc.index] == TRACK_CROSS) {
            switch (landing) {
            case TRACK_CART_EW:
                landing = TRACK_CROSS_CART_EW;
                break;

            case TRACK_ROCK_EW:
                landing = TRACK_CROSS_ROCK_EW;
                break;

            case TRACK_CART_NS:
                landing = TRACK_CROSS_CART_NS;
                break;

            case TRACK_ROCK_NS:
                landing = TRACK_CROSS_ROCK_NS;
                break;
            }
        }
        cart.state = Cart.CART_INVALID;
        display.set(landing, cart.loc.x, cart.loc.y, cart.loc.index);
        cart.xOffset = 0;
        cart.yOffset = 0;
    }

    /***
    * カートのプッシュ処理(軌道上を進めなければカートを降りる)
    * @param cart 処理カートオブジェクト(Not NULL)
    * @param direction 処理方向
    * @return なし
    * @exception none
    ***/
    private void pushCart(final Cart cart, final int direction) {
        // カート位置のタイル
        final byte image = display.field[cart.loc.index];
        // The cart rolls only along its own axis. A push across it, or a push along it that
        // tryCartMove refuses, falls through to the dismount code below. A successful roll returns
        // at once.
        final int new_dir;
        int new_index =
            cart.loc.index;
        int new_x = cart.loc.x;
        int new_y = cart.loc.y;
        final int playerImage;

        int new_xOffset = 0;
        int new_yOffset = 0;

        switch (direction) {
        case MOVE_WEST:
            new_x--;
            new_index--;
            new_dir = WEST;
            new_xOffset = halfBlockWidth;

            if ((cart.dir == WEST || cart.dir == EAST) &&
                tryCartMove(cart, WEST, new_x, new_y, new_index,
                    new_xOffset, 0, TRACK_MAN_W)) {
            }
            else {
                playerImage = MAN_WALK_W1;
                break;
            }
            return; // 軌道上の移動を優先

        case MOVE_EAST:
            new_x++;
            new_index++;
            new_dir = EAST;
            new_xOffset = -halfBlockWidth;

            if ((cart.dir == WEST || cart.dir == EAST) &&
                tryCartMove(cart, EAST, new_x, new_y, new_index,
                    new_xOffset, 0, TRACK_MAN_E)) {
            }
            else {
                playerImage = MAN_WALK_E1;
                break;
            }
            return;

        case MOVE_NORTH:
            new_y--;
            new_index -= blockField.width;
            new_dir = NORTH;
            new_yOffset = halfBlockHeight;

            if ((cart.dir == NORTH || cart.dir == SOUTH) &&
                tryCartMove(cart, NORTH, new_x, new_y, new_index,
                    0, new_yOffset, TRACK_MAN_N)) {
            }
            else {
                playerImage = MAN_WALK_N1;
                break;
            }
            return;

        case MOVE_SOUTH:
            new_y++;
            new_index += blockField.width;
            new_dir = SOUTH;
            new_yOffset = -halfBlockHeight;

            if ((cart.dir == NORTH || cart.dir == SOUTH) &&
                tryCartMove(cart, SOUTH, new_x, new_y, new_index,
                    0, new_yOffset, TRACK_MAN_S)) {
            }
            else {
                playerImage = MAN_WALK_S1;
                break;
            }
            return;

        default:
            return;
        }

        // A dismount needs an in-bounds target that is ground, track or a pick-up; anything else
        // keeps the player in the cart.
        if (new_x < 0 || new_x >= blockField.width ||
            new_index < 0 || new_index >= display.size) {
            return;
        }

        switch (display.field[new_index]) {
        case BG1:
        case BG2:
        case BG3:
        case BG_EXPL:
        case TRACK_BROKEN_CROSS:
        case TRACK_BROKEN_EW:
        case TRACK_BROKEN_NS:
        case TRACK_CROSS:
        case TRACK_EW:
        case TRACK_NS:
            break;

        case DYNAMITE0:
            // Dynamite or a pick is collected only if the status bar accepts it. Otherwise the
            // item tile stays, but the player still steps onto it.
            if (statusBar.addDynamite()) {
                display.set(BG2, new_x, new_y, new_index);
            }
            break;

        case PICK:
            if (statusBar.addPick()) {
                display.set(BG1, new_x, new_y, new_index);
            }
            break;

        default:
            return;
        }

        final int retImage;

        // The tile left behind shows a resting cart on the cart's axis, using the crossing form
        // when the cart stood on TRACK_CROSS.
        if (cart.dir == NORTH || cart.dir == SOUTH) {
            retImage = image == TRACK_CROSS ?
                TRACK_CROSS_CART_NS : TRACK_CART_NS;
        }
        else {
            retImage = image == TRACK_CROSS ?
                TRACK_CROSS_CART_EW : TRACK_CART_EW;
        }

        // カートを置いてプレイヤーが降りる
        cart.state = Cart.CART_INVALID;
        // The player starts the step from the cart's tile and walks to the neighbour with the
        // half-block offset set above.
        display.set(retImage, cart.loc.x, cart.loc.y, cart.loc.index);
        player.loc.x = cart.loc.x;
        player.loc.y = cart.loc.y;
        player.loc.index = cart.loc.index;
        player.image = playerImage;
        player.setWalk(new_dir, new_x, new_y, new_index, new_xOffset, new_yOffset);

        // As with a cart, a scroll drops the half-step offset.
        if (scrollIfNeeded(new_dir, new_x, new_y)) {
            player.xOffset = 0;
            player.yOffset = 0;
        }
    }

    /***
    * プレイヤーの入力を処理する
    * @param actionmask 行動マスク
    * @param prevAction 直近に受け付けたアクション
    * @return なし
    * @exception none
    ***/
    private void handlePlayerInput(final int actionmask,
        final int prevAction) {
        // Idle states (rest, wave, light, sleep) act only on key ticks. Moves pass the neighbour
        // tile with a half-block offset back toward the player. HACK needs hack > 0 and DYNAMITE
        // needs dynamite > 0. With no action, handleRest runs on HANDLE_REST ticks and the early
        // return keeps the idle count. Any other path clears restCount after its switch.
        switch (player.state) {
        case Player.PLAYER_REST:
        case Player.PLAYER_WAVE:
        case Player.PLAYER_LIGHT:
        case Player.PLAYER_SLEEP:
            if ((actionmask & HANDLE_KEY) == 0) {
                return;
            }

            switch (prevAction) {
            case MOVE_WEST:
                player.restore();
                movePlayer(WEST, MAN_WALK_W1,
                    player.loc.x - 1, player.loc.y, player.loc.index - 1,
                    halfBlockWidth, 0);
                break;

            case MOVE_EAST:
                player.restore();
                movePlayer(EAST, MAN_WALK_E1,
                    player.loc.x + 1, player.loc.y, player.loc.index + 1,
                    -halfBlockWidth, 0);
                break;

            case MOVE_NORTH:
                player.restore();
                movePlayer(NORTH, MAN_WALK_N1,
                    player.loc.x, player.loc.y - 1, player.loc.index - blockField.width,
                    0, halfBlockHeight);
                break;

            case MOVE_SOUTH:
                player.restore();
                movePlayer(SOUTH, MAN_WALK_S1,
                    player.loc.x, player.loc.y + 1, player.loc.index + blockField.width,
                    0, -halfBlockHeight);
                break;

            case HACK:
                player.restore();

                if (statusBar.hack > 0) {
                    player.setHack();
                }
                break;

            case DYNAMITE:
                player.restore();

                if (statusBar.dynamite > 0) {
                    placeDynamite();
                }
                break;

            default:
                if ((actionmask & HANDLE_REST) > 0) {
                    player.handleRest();
                }
                return;

            }
            break;

        // A walk finishes on the next player tick, so each step takes one tick in WALK and is then
        // resolved here.
        case Player.PLAYER_WALK:
        case Player.PLAYER_WALK_BETWEEN:
            finishPlayerMove();
            break;

        case Player.PLAYER_HACK:
            advancePlayerAnimation();
            break;
        }

        // restore
        player.restCount = 0;
    }

    /***
    * プレイヤーの移動動作を終了する
    * @return なし
    * @exception none
    ***/
    private void finishPlayerMove() {
        // The tile the player left is redrawn before the landing tile is examined.
        display.set(player.prevLoc);

        byte image;

            // Stepping onto a cart tile boards the cart. The tile turns back into bare track, and
            // the cart takes over with player=true. Its heading comes from the player's heading on
            // that axis: anything but WEST gives EAST, so walking north onto an east-west cart
            // heads it EAST.
            switch (image = display.field[player.loc.index]) {
            case TRACK_CROSS_CART_EW:
            case TRACK_CART_EW:
                // 横向きのカートに乗る
                player.state = Player.PLAYER_CART;
                image = image == TRACK_CROSS_CART_EW ?
                    (byte)TRACK_CROSS : (byte)TRACK_EW;

                final int eastWestDir;
                final int eastWestImage;
                if (player.dir == WEST) {
                    eastWestDir = WEST;
                    eastWestImage = TRACK_MAN_W;
                }
                else {
                    eastWestDir = EAST;
                    eastWestImage = TRACK_MAN_E;
                }

                cart.init(eastWestDir, player.loc, eastWestImage, true);
                break;

            case TRACK_CROSS_CART_NS:
            case TRACK_CART_NS:
                // 縦向きのカートに乗る
                player.state = Player.PLAYER_CART;
                image = image == TRACK_CROSS_CART_NS ?
                    (byte)TRACK_CROSS : (byte)TRACK_NS;

                final int northSouthDir;
                final int northSouthImage;
                if (player.dir == NORTH) {
                    northSouthDir = NORTH;
                    northSouthImage = TRACK_MAN_N;
                }
                else {
                    northSouthDir = SOUTH;
                    northSouthImage = TRACK_MAN_S;
                }

                cart.init(northSouthDir, player.loc, northSouthImage, true);
                break;

            default:
                // A normal landing toggles the walk frame between 1 and 2, so successive steps
                // alternate.
                player.state = Player.PLAYER_REST;
                // 歩行イメージを切り替える
                switch (player.image) {
                case MAN_WALK_E1:
                    player.image = MAN_WALK_E2;
                    break;

                case MAN_WALK_E2:
                    player.image = MAN_WALK_E1;
                    break;

                case MAN_WALK_N1:
                    player.image = MAN_WALK_N2;
                    break;

                case MAN_WALK_N2:
                    player.image = MAN_WALK_N1;
                    break;

                case MAN_WALK_S1:
                    player.image = MAN_WALK_S2;
                    break;

                case MAN_WALK_S2:
                    player.image = MAN_WALK_S1;
                    break;

                case MAN_WALK_W1:
                    player.image = MAN_WALK_W2;
                    break;

                case MAN_WALK_W2:
                    player.image = MAN_WALK_W1;
                    break;
                }
                break;
            }
        // Writes the landing tile back, which is the bare track after boarding and the unchanged
        // tile otherwise.
        display.set(image, player.loc.x, player.loc.y, player.loc.index);
        player.xOffset = 0;
        player.yOffset = 0;
    }

    /***
    * スコア追加しクリア判定を行う
    * @return なし
    * @exception none
    ***/
    private void addScoreAndCheckGoal() {
        statusBar.addScore();

        // Once the score reaches level.limit, the exit becomes TUNNEL_E and can be entered by
        // cart. Each later point rewrites the same tile.
        if (statusBar.score >= level.limit) {
            display.set(TUNNEL_E, exitLocation);
        }
    }

    /***
    * プレイヤーのアニメーションを処理する
    * @return なし
    * @exception none
    ***/
    private void advancePlayerAnimation() {
        // The hack plays imageArray frame by frame and takes effect after the last one. Example:
        // with 3 frames, the blow lands when pos reaches 3.
        player.image = player.imageArray[player.pos++];

        if (player.pos >= player.imageArray.length) {
            player.state = Player.PLAYER_REST;
            int x = player.loc.x;
            int y = player.loc.y;
            int index = player.loc.index;

            switch (player.dir) {
            case WEST:
                x = x - 1;
                index = index - 1;
                break;

            case EAST:
                x = x + 1;
                index = index + 1;
                break;

            case NORTH:
                y = y - 1;
                index = index - blockField.width;
                break;

            case SOUTH:
                y = y + 1;
                index = index + blockField.width;
                break;
            }

            // A blow aimed off the field leaves the player resting and costs nothing.
            if (x < 0 || x >= blockField.width ||
                y < 0 || y >= blockField.height) {
                return;
            }

            // Each blow lowers a tile by one stage: GOLD3 to GOLD2 to GOLD1 to BG3, scoring each
            // time; ROCK3 to ROCK2 to ROCK1 to BG2 with no score; ROCK_GOLD reveals GOLD1; trees
            // become bushes and bushes become ground. Straight track breaks only when hit along
            // its axis, and a crossing always breaks.
            switch (display.field[index]) {
            case BUSH_1: {
                display.set(BG1, x, y, index);
                break;
            }

            case BUSH_2: {
                display.set(BG2, x, y, index);
                break;
            }

            case GOLD1: {
                display.set(BG3, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case GOLD2: {
                display.set(GOLD1, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case GOLD3: {
                display.set(GOLD2, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case ROCK1: {
                display.set(BG2, x, y, index);
                break;
            }

            case ROCK2: {
                display.set(ROCK1, x, y, index);
                break;
            }

            case ROCK3: {
                display.set(ROCK2, x, y, index);
                break;
            }

            case ROCK_GOLD: {
                display.set(GOLD1, x, y, index);
                break;
            }

            case TRACK_CROSS: {
                display.set(TRACK_BROKEN_CROSS, x, y, index);
                break;
            }

            case TRACK_EW:
                // 横向きの時のみ
                if (player.dir != WEST && player.dir != EAST) {
                    return;
                }
                display.set(TRACK_BROKEN_EW, x, y, index);
                break;

            case TRACK_NS:
                // 縦向きの時のみ
                if (player.dir != NORTH && player.dir != SOUTH) {
                    return;
                }
                display.set(TRACK_BROKEN_NS, x, y, index);
                break;

            case TREE_1: {
                display.set(BUSH_1, x, y, index);
                break;
            }

            case TREE_2: {
                display.set(BUSH_2, x, y, index);
                break;
            }

            default: {
                return;
            }
            }
            // A hack use is charged only when a tile changed; misses return before this line.
            statusBar.notifyHack();
        }
    }

    /***
    * 爆風描画処理
    * @return なし
    * @exception none
    ***/
    private void updateExplosions() {
        // i is advanced by hand because a finished explosion is removed in place.
        for (int item = 0; item < explosions.size();) {
            final Explosion incomplete = (Explosion)explosions.elementAt(item);
            int i = incomplete.size;
            int sub_img;

            final int imgArrayLen = Explosion.imgArray.length;
            while (i > 0) {
                // Each tile shows the explosion frame at imgArray[pos]. When pos equals the array
                // length, the tile's own result image from getExplImage is written instead.
                final ExplItem expl = incomplete.buf[--i];
                sub_img = incomplete.pos == imgArrayLen ?
                    expl.image : Explosion.imgArray[incomplete.pos];
                display.set(sub_img, expl.loc);
            }

            // An explosion lasts imgArray.length + 1 updates. Example: with 4 frames it shows pos
            // 0 to 3, writes the results at pos 4, and is removed when pos passes 4.
            if (++incomplete.pos > Explosion.imgArray.length) {
                explosions.removeElementAt(item);

                // A player caught in the blast gets the dead image only when the explosion ends.
                if (incomplete.player) {
                    player.image = MAN_DEAD_EXPL;
                }
            }
            else {
                item++;
            }
        }
    }

    /***
    * ダイナマイトを更新する
    * @return なし
    * @exception none
    ***/
    private void updateDynamites() {
        for (int item = 0; item < dynamites.size();) {
            final Dynamite dynamite = (Dynamite)dynamites.elementAt(item);
            // nextImage returns -1 when the fuse has burnt out. The tile is cleared to BG1 unless
            // the dynamite is hidden under water, and then the blast starts at that spot.
            final int image = dynamite.nextImage();

            if (image == -1) {
                if (!dynamite.hide) {
                    display.set(BG1, dynamite.loc);
                }
                dynamites.removeElementAt(item);
                explodeAt(dynamite.loc);
            }
            else {
                if (!dynamite.hide) {
                    display.set(image, dynamite.loc.x, dynamite.loc.y, dynamite.loc.index);
                }
                item++;
            }
        }
    }

    /***
    * 指定位置のタイルを爆発させる
    * @param index タイルインデックス
    * @param expl_x X軸座標
    * @param expl_y Y軸座標
    * @param expl 爆発オブジェクト
    * @param priority 爆発の強さ
    * @return なし
    * @exception none
    ***/
    private void explodeTile(final int index, final int expl_x, final int expl_y,
        final Explosion expl, final int priority) {
        // The x check stops the pattern from wrapping across row ends, and the index range also
        // rejects rows above and below the field.
        if (expl_x >= 0 && expl_x < blockField.width &&
            index >= 0 && index < display.size) {
            final int expl_img;
            final byte type;

            // getExplImage decides, using the tile type and the strength, whether the tile is
            // affected; -1 leaves it alone. A water tile that is hit is removed from the first
            // field, searching from the end, that owns it.
            if ((expl_img =
                Explosion.getExplImage(type = display.field[index],
                    index, expl_x, expl_y, expl, priority)) != -1) {
                switch (type) {
                case WATER1_1:
                    case WATER1_2:
                    case WATER1_3:
                    case WATER1_4:
                    case WATER2_1:
                    case WATER2_2:
                    case WATER3_1:
                    case WATER3_2:
                    case WATER4_1:
                    case WATER4_2:
                        // 水域から取り除く
                        int ctr = waterFields.size();

                        while (ctr > 0) {
                            if (((WaterField)waterFields.elementAt(--ctr)).
                                removeItem(index)) {
                                break;
                            }
                        }
                }
                // The tile is recorded for animation. expl.player latches true at the first tile
                // where playerAt finds the player, so it is checked only until then.
                expl.buf[expl.size++] = new ExplItem(
                    new Location(expl_x, expl_y, index), expl_img);
                if (!expl.player) {
                    expl.player = playerAt(index, Player.PLAYER_EXPLODED, -1);
                }
            }
        }
    }

    /***
    * 爆発処理
    * @param location 爆発位置情報
    * @return なし
    * @exception none
    ***/
    private void explodeAt(final Location location) {
        // The blast covers 13 tiles in a diamond: the centre and its four direct neighbours at
        // strength 3, the diagonals at 2, and the tiles two steps away in line at 1. Example: in a
        // 10-wide field at index 55, the tile two rows up is 35 and the one to the upper left is
        // 44.
        final Explosion expl = new Explosion();
        explosions.addElement(expl);

        final int expl_x = location.x;
        final int expl_y = location.y;
        final int index = location.index;

        explodeTile(index - (blockField.width * 2),
            expl_x, expl_y - 2,
            expl, 1);
        explodeTile(index - (blockField.width + 1),
            expl_x - 1, expl_y - 1,
            expl, 2);
        explodeTile(index - blockField.width,
            expl_x, expl_y - 1,
            expl, 3);
        explodeTile(index - (blockField.width - 1),
            expl_x + 1, expl_y - 1,
            expl, 2);

        explodeTile(index - 2,
            expl_x - 2, expl_y,
            expl, 1);
        explodeTile(index - 1,
            expl_x - 1, expl_y,
            expl, 3);
        explodeTile(index,
            expl_x, expl_y,
            expl, 3);
        explodeTile(index + 1,
            expl_x + 1, expl_y,
            expl, 3);
        explodeTile(index + 2,
            expl_x + 2, expl_y,
            expl, 1);

        explodeTile(index + (blockField.width - 1),
            expl_x - 1, expl_y + 1,
            expl, 2);
        explodeTile(index + blockField.width,
            expl_x, expl_y + 1,
            expl, 3);
        explodeTile(index + (blockField.width + 1),
            expl_x + 1, expl_y + 1,
            expl, 2);

        explodeTile(index + (blockField.width * 2),
            expl_x, expl_y + 2,
            expl, 1);
    }

    /***
    * アクションを処理する
    * @param pending アクション
    * @return なし
    * @exception none
    ***/
    private void handlePendingAction(final int pending) {
        // Values other than these three are ignored here; movement, hack and dynamite are handled
        // by handlePlayerInput on the same tick.
        switch (pending) {
        case NOTIFY_FAILED:
            midlet.notifyFailed();
            break;

        case RESTART:
            initLevelState();
            break;

        case NOTIFY_EXIT:
            midlet.notifyExit(level, statusBar.score);
            break;
        }
    }

    /***
    * ダイナマイトを設置する
    * @return なし
    * @exception none
    ***/
    private void placeDynamite() {
        // The dynamite goes on the tile in front of the player.
        int new_x = player.loc.x;
        int new_y = player.loc.y;
        int new_index = player.loc.index;

        switch (player.dir) {
        case WEST:
            new_index--;
            new_x--;
            break;

        case EAST:
            new_index++;
            new_x++;
            break;

        case NORTH:
            new_y--;
            new_index -= blockField.width;
            break;

        case SOUTH:
            new_y++;
            new_index += blockField.width;
            break;
        }

        if (new_x < 0 || new_x >= blockField.width ||
            new_index < 0 || new_index >= display.size) {
            return;
        }

        // Only ground or track can take a dynamite. Only then is one charge used, a Dynamite added
        // to the fuse list and its first frame drawn; any other tile costs nothing.
        switch (display.field[new_index]) {
        case BG1:
        case BG2:
        case BG3:
        case BG_EXPL:
        case TRACK_BROKEN_CROSS:
        case TRACK_BROKEN_EW:
        case TRACK_BROKEN_NS:
        case TRACK_CROSS:
        case TRACK_EW:
        case TRACK_NS: {
            statusBar.notifyDynamite();
            final Dynamite dynamite = new Dynamite(
                new Location(new_x, new_y, new_index));
            dynamites.addElement(dynamite);
            display.set(Dynamite.imgArray[0], new_x, new_y, new_index);
            break;
        }
        }
    }

    /***
    * 指定タイルにプレイヤーがいれば状態を設定する
    * @param tile_index タイルインデックス
    * @param player_state プレイヤー状態
    * @param player_image プレイヤーイメージインデックス
    * @return true(プレイヤーが指定タイルにいた)
    *         false(プレイヤーが指定タイルにいなかった)
    * @exception none
    ***/
    private boolean playerAt(final int tile_index,
        final int player_state, final int player_image) {
        // Tests whether a hazard at tile_index hits the player, and returns true on a hit. A
        // riding player is hit through the cart's tile: the cart is freed and the player is moved
        // there, so the dead sprite, which paintPlayer draws outside the cart state, shows at the
        // cart's last spot.
        switch (player.state) {
        case Player.PLAYER_CART:
            // プレイヤーがカート搭乗していること
            if (cart.loc.index != tile_index) {
                return false;
            }

            cart.state = Cart.CART_INVALID;

            // プレイヤーはカートと伴に死ぬ
            player.loc.index = cart.loc.index;
            player.loc.x = cart.loc.x;
            player.loc.y = cart.loc.y;
            player.state = player_state;
            player.image = player_image;
            return true;

        default:
            // プレイヤーが重なっていること
            if (player.loc.index != tile_index) {
                return false;
            }

            if (player.state != Player.PLAYER_EXPLODED) {
                player.state = player_state;
            }
            // PLAYER_EXPLODED is kept once set, so later water cannot change it to drowned. The
            // image is still overwritten, and both callers pass -1.
            player.image = player_image;
            return true;
        }
    }

    /***
    * カートをプッシュするタイル判定を行う
    * @param cart カートオブジェクト(Not NULL)
    * @param pushDir プッシュする方向値
    * @param lastX カートの現在X軸座標
    * @param lastY カートの現在Y軸座標
    * @param lastIndex カートの現在タイルインデックス
    * @param allowed 移動先として許容するタイルイメージ
    * @param vacated 元の位置に設定するタイルイメージ
    * @param image cart新イメージインデックス
    * @return true(cartは次セルへ移動した)
    *         false(cartは次セルへ移動しなかった)
    * @exception none
    ***/
    private boolean pushCartTile(final Cart cart, final int pushDir,
        final int lastX, final int lastY, final int lastIndex,
        final int allowed, final int vacated, final int image) {

        // Works out the tile one step beyond the cart in pushDir and reads it with
        // display.getValue.
        int new_x = lastX;
        int new_y = lastY;
        int new_index = lastIndex;

        switch (pushDir) {
        case WEST:
            new_x--;
            new_index--;
            break;

        case EAST:
            new_x++;
            new_index++;
            break;

        case NORTH:
            new_y--;
            new_index -= blockField.width;
            break;

        case SOUTH:
            new_y++;
            new_index += blockField.width;
            break;
        }

        final int new_type = display.getValue(new_x, new_y);

        // 先頭のカートの場合のみ、その先のカートも押す
        if (cart == this.cart) {
            // Only the main cart pushes a second load. A cart or rock ahead on the push axis is
            // moved first by recursion on spareCart, which cannot push further, so at most two
            // loads move. A load lying across the push axis blocks it. Any other tile must match
            // allowed or be a crossing.
            switch (new_type) {
            case TRACK_CROSS_CART_EW:
                if (pushDir != NORTH && pushDir != SOUTH &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_EW, TRACK_CROSS, TRACK_CART_EW)) {
                    break;
                }
                return false;

            case TRACK_CROSS_CART_NS:
                if (pushDir != EAST && pushDir != WEST &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_NS, TRACK_CROSS, TRACK_CART_NS)) {
                    break;
                }
                return false;

            case TRACK_CROSS_ROCK_EW:
                if (pushDir != NORTH && pushDir != SOUTH &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_EW, TRACK_CROSS, TRACK_ROCK_EW)) {
                    break;
                }
                return false;

            case TRACK_CROSS_ROCK_NS:
                if (pushDir != EAST && pushDir != WEST &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_NS, TRACK_CROSS, TRACK_ROCK_NS)) {
                    break;
                }
                return false;

            case TRACK_CART_EW:
                if (pushDir != NORTH && pushDir != SOUTH &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_EW, TRACK_EW, TRACK_CART_EW)) {
                    break;
                }
                return false;

            case TRACK_ROCK_EW:
                if (pushDir != NORTH && pushDir != SOUTH &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_EW, TRACK_EW, TRACK_ROCK_EW)) {
                    break;
                }
                return false;

            case TRACK_CART_NS:
                if (pushDir != EAST && pushDir != WEST &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_NS, TRACK_NS, TRACK_CART_NS)) {
                    break;
                }
                return false;

            case TRACK_ROCK_NS:
                if (pushDir != EAST && pushDir != WEST &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        TRACK_NS, TRACK_NS, TRACK_ROCK_NS)) {
                    break;
                }
                return false;

            default:
                if (new_type != allowed && new_type != TRACK_CROSS) {
                    return false;
                }
                break;
            }
        }
        else {
            if (new_type != allowed && new_type != TRACK_CROSS) {
                return false;
            }
        }

        // The tile left behind is vacated, which restores TRACK_CROSS when the load is pushed off
        // a crossing. Example: pushing EAST a TRACK_CROSS_ROCK_EW at x=4 toward TRACK_EW at x=5
        // makes x=4 TRACK_CROSS and moves the rock, shown as TRACK_ROCK_EW, to x=5.
        display.set(vacated, lastX, lastY, lastIndex);
        cart.setMove(pushDir, new_x, new_y, new_index, 0, 0,
            Cart.CART_PUSH,
            image);
        // A pushed load carries no rider, so updateCart will not roll it from player input.
        cart.player = false;
        return true;
    }

    /***
    * プレイヤーキャラを移動させる
    * @param new_dir プレイヤーキャラ新方向値
    * @param new_image プレイヤーキャライメージ
    * @param new_x プレイヤーキャラ新X軸座標
    * @param new_y プレイヤーキャラ新Y軸座標
    * @param new_index プレイヤーキャラタイルインデックス
    * @param new_xOffset プレイヤーキャラ移動描画上のX座標
    * @param new_yOffset プレイヤーキャラ移動描画上のY座標
    * @return なし
    * @exception none
    ***/
    private void movePlayer(final int new_dir, final int new_image,
        final int new_x, final int new_y, final int new_index,
        final int new_xOffset, final int new_yOffset) {
        // A new heading and its first walk frame are taken even when the move then fails, so
        // pressing toward a wall still turns the player.
        if (player.dir != new_dir) {
            player.dir = new_dir;
            player.image = new_image;
        }

        if (new_x < 0 || new_x >= blockField.width ||
            new_y < 0 || new_y >= blockField.height) {
            return;
        }

        switch (display.field[new_index]) {
        // Ground and track are open. Carts on track are open too, and boarding them is handled
        // when the step finishes.
        case BG1:
        case BG2:
        case BG3:
        case BG_EXPL:
        case TRACK_BROKEN_CROSS:
        case TRACK_BROKEN_EW:
        case TRACK_BROKEN_NS:
        case TRACK_CROSS_CART_EW:
        case TRACK_CROSS_CART_NS:
        case TRACK_CROSS:
        case TRACK_CART_EW:
        case TRACK_EW:
        case TRACK_CART_NS:
        case TRACK_NS:
            // ok, 移動可能
            break;

        case DYNAMITE0: {
            // A pick-up the status bar refuses stays on the tile, and the player still walks onto
            // it.
            if (statusBar.addDynamite()) {
                display.set(BG2, new_x, new_y, new_index);
            }
            break;
        }

        case PICK: {
            if (statusBar.addPick()) {
                display.set(BG1, new_x, new_y, new_index);
            }
            break;
        }

        // A rock on track is pushed only along its axis. If the push fails or runs across the
        // axis, the player stays put.
        case TRACK_CROSS_ROCK_EW: {
            if (new_dir != NORTH && new_dir != SOUTH &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    TRACK_EW, TRACK_CROSS, TRACK_ROCK_EW)) {
                break;
            }
            return;
        }

        case TRACK_CROSS_ROCK_NS: {
            if (new_dir != EAST && new_dir != WEST &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    TRACK_NS, TRACK_CROSS, TRACK_ROCK_NS)) {
                break;
            }
            return;
        }

        case TRACK_ROCK_EW: {
            if (new_dir != NORTH && new_dir != SOUTH &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    TRACK_EW, TRACK_EW, TRACK_ROCK_EW)) {
                break;
            }
            return;
        }

        case TRACK_ROCK_NS: {
            if (new_dir != EAST && new_dir != WEST &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    TRACK_NS, TRACK_NS, TRACK_ROCK_NS)) {
                break;
            }
            return;
        }

        // Any other tile blocks the walk.
        default:
            // 移動不可能
            return;
        }

        // The old tile is redrawn, and setWalk starts the step from the half-block offset. A
        // scroll drops the offset, as for carts.
        display.set(player.loc);
        player.setWalk(new_dir, new_x, new_y, new_index, new_xOffset, new_yOffset);

        if (scrollIfNeeded(new_dir, new_x, new_y)) {
            player.xOffset = 0;
            player.yOffset = 0;
        }
    }

    /***
    * 移動方向に応じて表示のスクロール判定を行う
    * 方向値: 0=左, 1=下, 2=上, 3=右
    * @param new_dir 新方向値
    * @param new_x 新X軸座標
    * @param new_y 新Y軸座標
    * @return true(スクロールした)
    *         false(スクロールしなかった)
    * @exception none
    ***/
    private boolean scrollIfNeeded(final int new_dir,
        final int new_x, final int new_y) {
        // Shifts the view one tile when the target is within scrollMargin tiles of the visible
        // edge and the view is not already at the field edge. Example: with margin 1 and the view
        // at x=3, moving WEST to x=4 gives 1 >= 4-3, so the view moves to x=2.
        switch (new_dir) {
        case WEST: {
            // スクロールが必要かのチェック
            if (display.blockDim.x > 0 &&
                scrollMargin >= new_x -
                display.blockDim.x) {
                display.scrollX(display.blockDim.x - 1);

                return true;
            }
            break;
        }

        case EAST: {
            // Example: with a view 12 wide at x=3 in a 20-wide field, 3 < 8 holds, and moving to
            // x=13 gives 3+12-14 = 1, so the view moves to x=4.
            if (display.blockDim.x <
                blockField.width - display.blockDim.width &&
                scrollMargin >= display.blockDim.x +
                display.blockDim.width - (new_x + 1)) {
                display.scrollX(display.blockDim.x + 1);

                return true;
            }
            break;
        }

        case NORTH: {
            if (display.blockDim.y > 0 &&
                scrollMargin >= new_y -
                display.blockDim.y) {
                display.scrollY(display.blockDim.y - 1);

                return true;
            }
            break;
        }

        case SOUTH: {
            if (display.blockDim.y <
                blockField.height - display.blockDim.height &&
                scrollMargin >= display.blockDim.y +
                display.blockDim.height - (new_y + 1)) {
                display.scrollY(display.blockDim.y + 1);

                return true;
            }
            break;
        }
        }
        return false;
    }

    /**
     * The game loop runs while this is non-null; start() sets it and stop() clears it.
     */
    private Thread gameThread;

    /**
     * Holds display.field, the tile grid that every update reads and writes, and does the drawing
     * of tiles and sprites.
     */
    private FieldDisplay display;

    // 隠しコマンドのキー列
    private int[] keySequence = {
        Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM3,
        Canvas.KEY_NUM6, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM3
    };
    /**
     * Number of keySequence entries matched so far; it is reset by a wrong key, by a key repeat
     * and by initLevelState.
     */
    private int sequenceIndex;

    /**
     * Everything is drawn into this image, which paint copies to the screen in one drawImage call.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;


    private GoldRushMidlet midlet;

    /**
     * Null until setLevel; paint checks it before drawing.
     */
    private Level level;
    /**
     * Replaced by initLevelState on every start or restart.
     */
    private Player player;

    private Cart cart;
    private Cart spareCart;

    /**
     * Keeps the hack and dynamite counts and the score that the rules above check before acting.
     */
    private StatusBar statusBar;

    private BlockField blockField;

    private java.util.Vector dynamites;
    private java.util.Vector explosions;
    private java.util.Vector waterFields;

    /**
     * Written only by updateCartOnTrack, as the tile where a hidden cart will come out.
     */
    private Location connectionTarget;

    /**
     * Found at level setup; reaching it by cart ends the level, and scoring enough turns it into
     * an open tunnel.
     */
    private Location exitLocation;

    /**
     * Target length of one tick in milliseconds, including the work done in it.
     */
    private long frameDelay;
    /**
     * Set to 1, or 2 for windows of at least 10 rows, by initLevelState.
     */
    private int scrollMargin;
    // 保留アクション: 0=なし, 1=左, 2=右, 3=上, 4=下, 5=やり直し,
    // 6=レベル終了, 7=ピック, 8=ダイナマイト, 9=中断
    private int pendingAction;

    /**
     * Set by the game thread before each repaint and cleared by paint, which ends the wait in
     * run().
     */
    private boolean repaintPending;

    /**
     * Half of the block width and height, computed in setLevel and used as the start offset of
     * every step.
     */
    private int halfBlockWidth;
    private int halfBlockHeight;
}

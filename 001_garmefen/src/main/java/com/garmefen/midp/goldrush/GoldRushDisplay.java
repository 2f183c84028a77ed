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

public final class GoldRushDisplay extends GameCanvas implements GoldRushConstants,
    Runnable
{
    /***
    * ベースコンストラクタ
    * @param canvas 参照CANVASオブジェクト(Not NULL)
    * @exception none
    ***/
    public GoldRushDisplay(
        final javax.microedition.lcdui.Canvas canvas,
        final GoldRushMidlet midlet,
        final Image[] blocks,
        final Image[] status,
        final long frameDelay) {
        super(canvas);

        this.midlet = midlet;
        this.frameDelay = frameDelay;
        explosions = new java.util.Vector(3);
        dynamites = new java.util.Vector(3);
        waterFields = new java.util.Vector(3);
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
        if (pendingAction == 0) {
            pendingAction = 9;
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
        if (pendingAction == 0) {
            final int row = display.getRow(y);
            final int col = display.getColumn(x);

            if (row != -1 && col != -1) {
                selectTargetAction(row, col);
            }
            else if (statusBar.insideHack(x, y)) {
                pendingAction = 7;
            } else if (statusBar.insideDynamite(x, y)) {
                pendingAction = 8;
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
        if (player.state == 9) {
            loc = cart.loc;
            dir = cart.dir;
        }
        else {
            loc = player.loc;
            dir = player.dir;
        }

        if (row == loc.y) {
            if (col > loc.x) {
                pendingAction = 2;
            }
            else if (col < loc.x) {
                pendingAction = 1;
            }
        }
        else if (col == loc.x) {
            if (row > loc.y) {
                pendingAction = 4;
            }
            else if (row < loc.y) {
                pendingAction = 3;
            }
        }
        // 現在方向優先
        else {
            switch (dir) {
                case 0:
                    pendingAction = col < loc.x ? 1 : 0;
                    break;

                case 1:
                    pendingAction = row > loc.y ? 4 : 0;
                    break;

                case 2:
                    pendingAction = row < loc.y ? 3 : 0;
                    break;

                case 3:
                    pendingAction = col > loc.x ? 2 : 0;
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
            if (keyCode == keySequence[sequenceIndex]) {
                sequenceIndex++;

                if (sequenceIndex == keySequence.length) {
                    // cheat code
                    pendingAction = 6;
                    return;
                }
            }
            else {
                sequenceIndex = 0;
            }

            switch (key2game(keyCode)) {
            case Canvas.UP:
                pendingAction = 3;
                break;

            case Canvas.LEFT:
                pendingAction = 1;
                break;

            case Canvas.RIGHT:
                pendingAction = 2;
                break;

            case Canvas.DOWN:
                pendingAction = 4;
                break;

            case Canvas.FIRE:
                pendingAction = 7;
                break;

            case Canvas.GAME_A:
                pendingAction = 8;
                break;

            case Canvas.GAME_B:
                pendingAction = 5;
                break;

            case Canvas.GAME_C:
                pendingAction = 9;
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
            sequenceIndex = 0;

            switch (key2game(keyCode)) {
            case Canvas.UP:
                pendingAction = 3;
                break;

            case Canvas.LEFT:
                pendingAction = 1;
                break;

            case Canvas.RIGHT:
                pendingAction = 2;
                break;

            case Canvas.DOWN:
                pendingAction = 4;
                break;

            case Canvas.FIRE:
                pendingAction = 7;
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
        if (level != null) {
            offscreenGraphics.setClip(0, 0, getWidth(), getHeight());

            display.paint();
            paintPlayer();
            paintCart(cart);
            paintCart(spareCart);

            if (statusBar.invalid != false) {
                statusBar.paint(offscreenGraphics);
            }

            g.drawImage(offscreenImage, 0, 0,
                Graphics.LEFT | Graphics.TOP);
            repaintPending = false;
        }
    }

    /***
    * プレイヤーを描画する
    * @return なし
    * @exception none
    ***/
    private void paintPlayer() {
        if (player.state != 9 && player.image != -1) {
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
        if (cart.state != 0 && cart.state != 6) {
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

        halfBlockWidth = blockField.blockWidth >> 1;
        halfBlockHeight = blockField.blockHeight >> 1;

        if (offscreenImage == null ||
            offscreenImage.getWidth() != getWidth() ||
            offscreenImage.getHeight() != getHeight()) {
            offscreenImage = Image.createImage(getWidth(), getHeight());
            offscreenGraphics = offscreenImage.getGraphics();
        }
        offscreenGraphics.setColor(0x000000);
        offscreenGraphics.fillRect(0, 0, getWidth(), getHeight());
        return initLevelState();
    }

    /***
    * レベル状態を初期化する
    * @return true(正常終了した)
    *         false(初期化は正常終了しなかった)
    * @exception none
    ***/
    private boolean initLevelState() {
        pendingAction = 0;
        sequenceIndex = 0;
        final int disp_width = getWidth();
        // ステータスバーの高さ(32)を除く
        final int disp_height = getHeight() - 32;

        final int disp_blcw = Math.min(disp_width / blockField.blockWidth,
                                                    blockField.width);
        final int disp_blch = Math.min(disp_height / blockField.blockHeight,
                                                    blockField.height);
        final int x = Math.max((disp_width >> 1) -
            ((disp_blcw * blockField.blockWidth) >> 1), 0);
        final int y = 0;
        display.init(blockField, x, y,
            disp_blcw, disp_blch, offscreenImage, offscreenGraphics);
        statusBar.init(level.hack, level.dynamite, level.limit,
            new Dimension(x, display.displayDim.height,
                display.displayDim.width, 32));
        scrollMargin = 1;

        if (display.blockDim.height >= 10) {
            scrollMargin++;
        }

        Location loc;

        if ((loc = blockField.getPosition(55)) == null) {
            return false;
        }

        player = new Player(loc,
            1, 0, 1000, 55);
        display.set(0, loc);

        exitLocation = blockField.getPosition(87);

        if (exitLocation == null) {
            return false;
        }

        cart.state = 0;
        spareCart.state = 0;

        waterFields.removeAllElements();

        Location[] wloc = blockField.getPositions(16);

        WaterField wfield = null;

        for (int i = 0; i < wloc.length; i++) {
            boolean added = false;

            WaterItem item = new WaterItem(wloc[i], 0);
            java.util.Enumeration e = waterFields.elements();

            while (e.hasMoreElements()) {
                if ((wfield = (WaterField)e.nextElement()).add(item) != false) {
                    added = true;
                    break;
                }
            }

            if (added == false) {
                wfield = new WaterField(item);
                waterFields.addElement(wfield);
            }

            display.set(wfield.newImage(), wloc[i]);
        }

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

                if ((actions & 2) != 0) {
                    action = pendingAction;
                    // 読み取ったアクションだけ消す(その間の入力を失わない)
                    if (action != 0) {
                        pendingAction = 0;
                    }
                    handlePendingAction(action);
                }

                if ((actions & 1) != 0) {
                    handlePlayerInput(actions, action);
                }

                if ((actions & 0x10) != 0 &&
                    cart.state != 0) {
                    updateCart(spareCart, actions, action);
                    updateCart(cart, actions, action);
                }

                if ((actions & 0x20) != 0 &&
                    waterFields.size() > 0) {
                    updateWaterFields();
                }

                if ((actions & 4) != 0 &&
                    dynamites.size() > 0) {
                    updateDynamites();
                }

                if ((actions & 8) != 0 &&
                    explosions.size() > 0) {
                    updateExplosions();
                }

                repaintPending = true;
                repaint();

                try {
                    long delay = frameDelay -
                        (System.currentTimeMillis() - startTime);
                    if (delay > 0) {
                        Thread.sleep(delay);
                    }

                    // 描画が終わるまで最大2秒待つ
                    int loopCount = 0;
                    int loopresoult = 50;
                    while ((gameThread != null) && (repaintPending != false) && (loopCount < 2000)){
                        Thread.sleep(loopresoult);
                        loopCount=loopCount+loopresoult;
                    }
                }
                catch (final InterruptedException ex) {
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /***
    * 水影響を更新する
    * @return なし
    * @exception none
    ***/
    private void updateWaterFields() {
        for (int i = 0; i < waterFields.size();) {
            boolean expanded = false;
            WaterField wfield = (WaterField)waterFields.elementAt(i);

            if (wfield.invalid != false) {
                if (wfield.first == null) {
                    waterFields.removeElementAt(i);
                }
                else {
                    // 無効化された水域は1回に3マスずつ元のイメージへ戻す
                    int exp_cnt = 0;
                    WaterItem item = wfield.first;

                    while (item != null) {
                        if (exp_cnt++ < 3) {
                            if (item.loc.index == player.loc.index) {
                                player.image = (player.state == 7) ?
                                    32 : 33;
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
                final WaterItem cur = wfield.current;
                WaterItem item = cur;

                while (wfield.invalid == false) {
                    display.set(
                        wfield.nextImage(display.field[item.loc.index]),
                        item.loc);
                    WaterItem next;

                    // 1回につき1マスだけ広がる
                    if (expanded == false &&
                        (next = findWaterExpansion(wfield, item)) != null) {
                        display.set(wfield.newImage(), next.loc);
                        wfield.addExpanded(next);

                        expanded = true;
                        wfield.current = item;
                    }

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
        for (int i = 0; i < WaterItem.dir.length; i++) {
            int index = item.loc.index;
            int x = item.loc.x;
            int y = item.loc.y;

            switch (item.getNextDir()) {
            case 0:
                index = item.loc.index - 1;
                x--;
                break;

            case 1:
                index = item.loc.index + blockField.width;
                y++;
                break;

            case 2:
                index = item.loc.index - blockField.width;
                y--;
                break;

            case 3:
                index = item.loc.index + 1;
                x++;
                break;
            }

            if (x >= 0 && x < blockField.width &&
                index >= 0 && index < display.size) {
                byte data;

                switch (data = display.field[index]) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 11:
                case 59:
                case 64:
                case 65:
                case 66:
                case 69:
                case 73:
                case 80:
                    // 当たり判定
                    playerAt(index, 8, -1);
                    break;

                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    // 水に沈んだダイナマイトは表示しない
                    data = 3;
                    int runner = dynamites.size();

                    while (runner > 0) {
                        Dynamite dmite = (Dynamite)dynamites.elementAt(--runner);

                        if (dmite.loc.index == index) {
                            dmite.hide = true;
                            break;
                        }
                    }
                    break;

                case 67:
                case 68:
                case 70:
                case 71:
                case 72:
                case 74:
                case 79:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                    break;

                default:
                    continue;
                }
                return new WaterItem(new Location(x, y, index), data);
            }
        }
        return null;
    }

    /***
    * カートを更新する
    * @param cart 更新されるCartオブジェクト(Not NULL)
    * @param action 行動値
    * @param direction 移動アクション
    * @return なし
    * @exception none
    ***/
    private void updateCart(final Cart cart,
        final int action, final int direction) {
        switch (cart.state) {
        case 1:
            if (cart.player != false && (action & 2) != 0) {
                pushCart(cart, direction);
            }
            break;

        case 2:
        case 3:
            advanceCart(cart);
            break;

        case 4:
            display.set(cart.loc);
            cart.state = 6;
            break;

        case 6:
            updateCartOnTrack(cart);
            break;

        case 7:
            cart.state = 8;
            cart.xOffset = player.xOffset;
            cart.yOffset = player.yOffset;
            break;

        case 8:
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
        connectionTarget = null;

        if (cart.loc.index == exitLocation.index) {
            pendingAction = 6;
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

        if (scrollIfNeeded(
                (cart.loc.x <= connectionTarget.x) ? 3 : 0,
                connectionTarget.x, connectionTarget.y) == false &&
            scrollIfNeeded(
                (cart.loc.y <= connectionTarget.y) ? 1 : 2,
                connectionTarget.x, connectionTarget.y) == false) {
            switch (display.field[connectionTarget.index]) {
            case 86: {
                cart.setMove(0,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    2,
                    88);
                break;
            }

            case 92: {
                cart.setMove(1,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    2,
                    89);
                break;
            }

            case 93: {
                cart.setMove(2,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    2,
                    90);
                break;
            }

            case 94: {
                cart.setMove(3,
                    connectionTarget.x, connectionTarget.y, connectionTarget.index, 0, 0,
                    2,
                    91);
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
        if (x >= 0 && x < blockField.width &&
            y >= 0 && y < blockField.height) {
            switch (display.field[index]) {
            case 69:
            case 73:
            case 80:
            case 86:
            case 92:
            case 93:
            case 94:
                // 開始地点リフレッシュ描画
                display.set(cart.loc);
                // 移動地点へセットする
                cart.setMove(new_dir, x, y, index, xOffset, yOffset,
                    3,
                    new_image);

                if (scrollIfNeeded(new_dir, x, y) != false) {
                    cart.xOffset = 0;
                    cart.yOffset = 0;
                }
                return true;

            default:
                // 現在地が軌道の起点なら軌道上の移動へ
                switch (display.field[cart.loc.index]) {
                case 86:
                case 92:
                case 93:
                case 94:
                        cart.state = 4;
                        return true;

                }
                break;
            }
            cart.image = new_image;
            cart.dir = new_dir;
            cart.state = 1;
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
        display.set(cart.prevLoc);

        if (cart.state == 2) {
            switch (cart.dir) {
            case 0:
                tryCartMove(cart, 0,
                    cart.loc.x - 1, cart.loc.y, cart.loc.index - 1,
                    halfBlockWidth, 0,
                    78);
                break;

            case 1:
                tryCartMove(cart, 1,
                    cart.loc.x, cart.loc.y + 1, cart.loc.index + blockField.width,
                    0, -halfBlockHeight,
                    77);
                break;

            case 2:
                tryCartMove(cart, 2,
                    cart.loc.x, cart.loc.y - 1, cart.loc.index - blockField.width,
                    0, halfBlockHeight,
                    76);
                break;

            case 3:
                tryCartMove(cart, 3,
                    cart.loc.x + 1, cart.loc.y, cart.loc.index + 1,
                    -halfBlockWidth, 0,
                    75);
                break;
            }
        }
        else {
            switch (display.field[cart.loc.index]) {
            case 86:
                cart.image = 88;
                cart.state = 4;
                break;

            case 92:
                cart.image = 89;
                cart.state = 4;
                break;

            case 93:
                cart.image = 90;
                cart.state = 4;
                break;

            case 94:
                cart.image = 91;
                cart.state = 4;
                break;

            default:
                cart.state = 2;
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
        int landing = cart.image;

        if (display.field[cart.loc.index] == 69) {
            switch (landing) {
            case 72:
                landing = 67;
                break;

            case 74:
                landing = 70;
                break;

            case 79:
                landing = 68;
                break;

            case 81:
                landing = 71;
                break;
            }
        }
        cart.state = 0;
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
        final int new_dir;
        int new_index =
            cart.loc.index;
        int new_x = cart.loc.x;
        int new_y = cart.loc.y;
        final int playerImage;

        int new_xOffset = 0;
        int new_yOffset = 0;

        switch (direction) {
        case 1:
            new_x--;
            new_index--;
            new_dir = 0;
            new_xOffset = halfBlockWidth;

            if ((cart.dir == 0 || cart.dir == 3) &&
                tryCartMove(cart, 0, new_x, new_y, new_index,
                    new_xOffset, 0, 78)) {
            }
            else {
                playerImage = 57;
                break;
            }
            return; // 軌道上の移動を優先

        case 2:
            new_x++;
            new_index++;
            new_dir = 3;
            new_xOffset = -halfBlockWidth;

            if ((cart.dir == 0 || cart.dir == 3) &&
                tryCartMove(cart, 3, new_x, new_y, new_index,
                    new_xOffset, 0, 75)) {
            }
            else {
                playerImage = 51;
                break;
            }
            return;

        case 3:
            new_y--;
            new_index -= blockField.width;
            new_dir = 2;
            new_yOffset = halfBlockHeight;

            if ((cart.dir == 2 || cart.dir == 1) &&
                tryCartMove(cart, 2, new_x, new_y, new_index,
                    0, new_yOffset, 76)) {
            }
            else {
                playerImage = 53;
                break;
            }
            return;

        case 4:
            new_y++;
            new_index += blockField.width;
            new_dir = 1;
            new_yOffset = -halfBlockHeight;

            if ((cart.dir == 2 || cart.dir == 1) &&
                tryCartMove(cart, 1, new_x, new_y, new_index,
                    0, new_yOffset, 77)) {
            }
            else {
                playerImage = 55;
                break;
            }
            return;

        default:
            return;
        }

        if (new_x < 0 || new_x >= blockField.width ||
            new_index < 0 || new_index >= display.size) {
            return;
        }

        switch (display.field[new_index]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 64:
        case 65:
        case 66:
        case 69:
        case 73:
        case 80:
            break;

        case 11:
            if (statusBar.addDynamite() != false) {
                display.set(1, new_x, new_y, new_index);
            }
            break;

        case 59:
            if (statusBar.addPick() != false) {
                display.set(0, new_x, new_y, new_index);
            }
            break;

        default:
            return;
        }

        final int retImage;

        if (cart.dir == 2 || cart.dir == 1) {
            retImage = image == 69 ?
                68 : 79;
        }
        else {
            retImage = image == 69 ?
                67 : 72;
        }

        // カートを置いてプレイヤーが降りる
        cart.state = 0;
        display.set(retImage, cart.loc.x, cart.loc.y, cart.loc.index);
        player.loc.x = cart.loc.x;
        player.loc.y = cart.loc.y;
        player.loc.index = cart.loc.index;
        player.image = playerImage;
        player.setWalk(new_dir, new_x, new_y, new_index, new_xOffset, new_yOffset);

        if (scrollIfNeeded(new_dir, new_x, new_y) != false) {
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
        switch (player.state) {
        case 0:
        case 1:
        case 2:
        case 3:
            if ((actionmask & 2) == 0) {
                return;
            }

            switch (prevAction) {
            case 1:
                player.restore();
                movePlayer(0, 57,
                    player.loc.x - 1, player.loc.y, player.loc.index - 1,
                    halfBlockWidth, 0);
                break;

            case 2:
                player.restore();
                movePlayer(3, 51,
                    player.loc.x + 1, player.loc.y, player.loc.index + 1,
                    -halfBlockWidth, 0);
                break;

            case 3:
                player.restore();
                movePlayer(2, 53,
                    player.loc.x, player.loc.y - 1, player.loc.index - blockField.width,
                    0, halfBlockHeight);
                break;

            case 4:
                player.restore();
                movePlayer(1, 55,
                    player.loc.x, player.loc.y + 1, player.loc.index + blockField.width,
                    0, -halfBlockHeight);
                break;

            case 7:
                player.restore();

                if (statusBar.hack > 0) {
                    player.setHack();
                }
                break;

            case 8:
                player.restore();

                if (statusBar.dynamite > 0) {
                    placeDynamite();
                }
                break;

            default:
                if ((actionmask & 0x40) > 0) {
                    player.handleRest();
                }
                return;

            }
            break;

        case 4:
        case 5:
            finishPlayerMove();
            break;

        case 6:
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
        display.set(player.prevLoc);

        byte image;

            switch (image = display.field[player.loc.index]) {
            case 67:
            case 72:
                // 横向きのカートに乗る
                player.state = 9;
                image = image == 67 ?
                    (byte)69 : (byte)73;

                final int dir;
                final int cartImage;
                if (player.dir == 0) {
                    dir = 0;
                    cartImage = 78;
                }
                else {
                    dir = 3;
                    cartImage = 75;
                }

                cart.init(dir, player.loc, cartImage, true);
                break;

            case 68:
            case 79:
                // 縦向きのカートに乗る
                player.state = 9;
                image = image == 68 ?
                    (byte)69 : (byte)80;

                final int dir1;
                final int cartImage1;
                if (player.dir == 2) {
                    dir1 = 2;
                    cartImage1 = 76;
                }
                else {
                    dir1 = 1;
                    cartImage1 = 77;
                }

                cart.init(dir1, player.loc, cartImage1, true);
                break;

            default:
                player.state = 0;
                // 歩行イメージを切り替える
                switch (player.image) {
                case 51:
                    player.image = 52;
                    break;

                case 52:
                    player.image = 51;
                    break;

                case 53:
                    player.image = 54;
                    break;

                case 54:
                    player.image = 53;
                    break;

                case 55:
                    player.image = 56;
                    break;

                case 56:
                    player.image = 55;
                    break;

                case 57:
                    player.image = 58;
                    break;

                case 58:
                    player.image = 57;
                    break;
                }
                break;
            }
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

        if (statusBar.score >= level.limit) {
            display.set(86, exitLocation);
        }
    }

    /***
    * プレイヤーのアニメーションを処理する
    * @return なし
    * @exception none
    ***/
    private void advancePlayerAnimation() {
        player.image = player.imageArray[player.pos++];

        if (player.pos >= player.imageArray.length) {
            player.state = 0;
            int x = player.loc.x;
            int y = player.loc.y;
            int index = player.loc.index;

            switch (player.dir) {
            case 0:
                x = x - 1;
                index = index - 1;
                break;

            case 3:
                x = x + 1;
                index = index + 1;
                break;

            case 2:
                y = y - 1;
                index = index - blockField.width;
                break;

            case 1:
                y = y + 1;
                index = index + blockField.width;
                break;
            }

            if (x < 0 || x >= blockField.width ||
                y < 0 || y >= blockField.height) {
                return;
            }

            switch (display.field[index]) {
            case 4: {
                display.set(0, x, y, index);
                break;
            }

            case 5: {
                display.set(1, x, y, index);
                break;
            }

            case 26: {
                display.set(2, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case 27: {
                display.set(26, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case 28: {
                display.set(27, x, y, index);
                addScoreAndCheckGoal();
                break;
            }

            case 60: {
                display.set(1, x, y, index);
                break;
            }

            case 61: {
                display.set(60, x, y, index);
                break;
            }

            case 62: {
                display.set(61, x, y, index);
                break;
            }

            case 63: {
                display.set(26, x, y, index);
                break;
            }

            case 69: {
                display.set(64, x, y, index);
                break;
            }

            case 73:
                // 横向きの時のみ
                if (player.dir != 0 && player.dir != 3) {
                    return;
                }
                display.set(65, x, y, index);
                break;

            case 80:
                // 縦向きの時のみ
                if (player.dir != 2 && player.dir != 1) {
                    return;
                }
                display.set(66, x, y, index);
                break;

            case 96: {
                display.set(4, x, y, index);
                break;
            }

            case 97: {
                display.set(5, x, y, index);
                break;
            }

            default: {
                return;
            }
            }
            statusBar.notifyHack();
        }
    }

    /***
    * 爆風描画処理
    * @return なし
    * @exception none
    ***/
    private void updateExplosions() {
        for (int item = 0; item < explosions.size();) {
            final Explosion incomplete = (Explosion)explosions.elementAt(item);
            int i = incomplete.size;
            int sub_img;

            final int imgArrayLen = Explosion.imgArray.length;
            while (i > 0) {
                final ExplItem expl = incomplete.buf[--i];
                sub_img = incomplete.pos == imgArrayLen ?
                    expl.image : Explosion.imgArray[incomplete.pos];
                display.set(sub_img, expl.loc);
            }

            if (++incomplete.pos > Explosion.imgArray.length) {
                explosions.removeElementAt(item);

                if (incomplete.player != false) {
                    player.image = 32;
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
            final int image = dynamite.nextImage();

            if (image == -1) {
                if (dynamite.hide == false) {
                    display.set(0, dynamite.loc);
                }
                dynamites.removeElementAt(item);
                explodeAt(dynamite.loc);
            }
            else {
                if (dynamite.hide == false) {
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
        if (expl_x >= 0 && expl_x < blockField.width &&
            index >= 0 && index < display.size) {
            final int expl_img;
            final byte type;

            if ((expl_img =
                Explosion.getExplImage(type = display.field[index],
                    index, expl_x, expl_y, expl, priority)) != -1) {
                switch (type) {
                case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        // 水域から取り除く
                        final java.util.Vector vt = waterFields;
                        {
                            int ctr = vt.size();

                            while (ctr > 0) {
                                if (((WaterField)vt.elementAt(--ctr)).
                                    removeItem(index) != false) {
                                    break;
                                }
                            }
                        }
                }
                expl.buf[expl.size++] = new ExplItem(
                    new Location(expl_x, expl_y, index), expl_img);
                if (expl.player == false) {
                    expl.player = playerAt(index, 7, -1);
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
        switch (pending) {
        case 9:
            midlet.notifyFailed();
            break;

        case 5:
            initLevelState();
            break;

        case 6:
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
        int new_x = player.loc.x;
        int new_y = player.loc.y;
        int new_index = player.loc.index;

        switch (player.dir) {
        case 0:
            new_index--;
            new_x--;
            break;

        case 3:
            new_index++;
            new_x++;
            break;

        case 2:
            new_y--;
            new_index -= blockField.width;
            break;

        case 1:
            new_y++;
            new_index += blockField.width;
            break;
        }

        if (new_x < 0 || new_x >= blockField.width ||
            new_index < 0 || new_index >= display.size) {
            return;
        }

        switch (display.field[new_index]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 64:
        case 65:
        case 66:
        case 69:
        case 73:
        case 80: {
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
        switch (player.state) {
        case 9:
            // プレイヤーがカート搭乗していること
            if (cart.loc.index != tile_index) {
                return false;
            }

            cart.state = 0;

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

            if (player.state != 7) {
                player.state = player_state;
            }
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

        int new_x = lastX;
        int new_y = lastY;
        int new_index = lastIndex;

        switch (pushDir) {
        case 0:
            new_x--;
            new_index--;
            break;

        case 3:
            new_x++;
            new_index++;
            break;

        case 2:
            new_y--;
            new_index -= blockField.width;
            break;

        case 1:
            new_y++;
            new_index += blockField.width;
            break;
        }

        final int new_type = display.getValue(new_x, new_y);

        // 先頭のカートの場合のみ、その先のカートも押す
        if (cart == this.cart) {
            switch (new_type) {
            case 67:
                if (pushDir != 2 && pushDir != 1 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        73, 69, 72)) {
                    break;
                }
                return false;

            case 68:
                if (pushDir != 3 && pushDir != 0 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        80, 69, 79)) {
                    break;
                }
                return false;

            case 70:
                if (pushDir != 2 && pushDir != 1 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        73, 69, 74)) {
                    break;
                }
                return false;

            case 71:
                if (pushDir != 3 && pushDir != 0 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        80, 69, 81)) {
                    break;
                }
                return false;

            case 72:
                if (pushDir != 2 && pushDir != 1 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        73, 73, 72)) {
                    break;
                }
                return false;

            case 74:
                if (pushDir != 2 && pushDir != 1 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        73, 73, 74)) {
                    break;
                }
                return false;

            case 79:
                if (pushDir != 3 && pushDir != 0 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        80, 80, 79)) {
                    break;
                }
                return false;

            case 81:
                if (pushDir != 3 && pushDir != 0 &&
                    pushCartTile(spareCart, pushDir, new_x, new_y, new_index,
                        80, 80, 81)) {
                    break;
                }
                return false;

            default:
                if (new_type != allowed && new_type != 69) {
                    return false;
                }
                break;
            }
        }
        else {
            if (new_type != allowed && new_type != 69) {
                return false;
            }
        }

        display.set(vacated, lastX, lastY, lastIndex);
        cart.setMove(pushDir, new_x, new_y, new_index, 0, 0,
            7,
            image);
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
        if (player.dir != new_dir) {
            player.dir = new_dir;
            player.image = new_image;
        }

        if (new_x < 0 || new_x >= blockField.width ||
            new_y < 0 || new_y >= blockField.height) {
            return;
        }

        switch (display.field[new_index]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 64:
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
        case 72:
        case 73:
        case 79:
        case 80:
            // ok, 移動可能
            break;

        case 11: {
            if (statusBar.addDynamite() != false) {
                display.set(1, new_x, new_y, new_index);
            }
            break;
        }

        case 59: {
            if (statusBar.addPick() != false) {
                display.set(0, new_x, new_y, new_index);
            }
            break;
        }

        case 70: {
            if (new_dir != 2 && new_dir != 1 &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    73, 69, 74)) {
                break;
            }
            return;
        }

        case 71: {
            if (new_dir != 3 && new_dir != 0 &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    80, 69, 81)) {
                break;
            }
            return;
        }

        case 74: {
            if (new_dir != 2 && new_dir != 1 &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    73, 73, 74)) {
                break;
            }
            return;
        }

        case 81: {
            if (new_dir != 3 && new_dir != 0 &&
                pushCartTile(cart, new_dir, new_x, new_y, new_index,
                    80, 80, 81)) {
                break;
            }
            return;
        }

        default:
            // 移動不可能
            return;
        }

        display.set(player.loc);
        player.setWalk(new_dir, new_x, new_y, new_index, new_xOffset, new_yOffset);

        if (scrollIfNeeded(new_dir, new_x, new_y) != false) {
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
        switch (new_dir) {
        case 0: {
            // スクロールが必要かのチェック
            if (display.blockDim.x > 0 &&
                scrollMargin >= new_x -
                display.blockDim.x) {
                display.scrollX(display.blockDim.x - 1);

                return true;
            }
            break;
        }

        case 3: {
            if (display.blockDim.x <
                blockField.width - display.blockDim.width &&
                scrollMargin >= display.blockDim.x +
                display.blockDim.width - (new_x + 1)) {
                display.scrollX(display.blockDim.x + 1);

                return true;
            }
            break;
        }

        case 2: {
            if (display.blockDim.y > 0 &&
                scrollMargin >= new_y -
                display.blockDim.y) {
                display.scrollY(display.blockDim.y - 1);

                return true;
            }
            break;
        }

        case 1: {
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

    private Thread gameThread;

    private FieldDisplay display;

    // 隠しコマンドのキー列
    private int[] keySequence = {
        Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM3,
        Canvas.KEY_NUM6, Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM3
    };
    private int sequenceIndex;

    private Image offscreenImage;
    private Graphics offscreenGraphics;


    private GoldRushMidlet midlet;

    private Level level;
    private Player player;

    private Cart cart;
    private Cart spareCart;

    private StatusBar statusBar;

    private BlockField blockField;

    private java.util.Vector dynamites;
    private java.util.Vector explosions;
    private java.util.Vector waterFields;

    private Location connectionTarget;

    private Location exitLocation;

    private long frameDelay;
    private int scrollMargin;
    // 保留アクション: 0=なし, 1=左, 2=右, 3=上, 4=下, 5=やり直し,
    // 6=レベル終了, 7=ピック, 8=ダイナマイト, 9=中断
    private int pendingAction;

    private boolean repaintPending;

    private int halfBlockWidth;
    private int halfBlockHeight;
}

/*
 * Plays one sprite animation for the player board: setupAnimation puts the sprite on frame 2 in
 * entity list 0, advanceStep is polled until frame 2 wraps and then switches to frame 3, and
 * isStepDone reports when frame 3 has wrapped.
 */
package jp.co.calvotor.puyotsu.playerboard;

import jp.co.calvotor.puyotsu.locallibrary.entity.EntityList;
import jp.co.calvotor.puyotsu.sprite.SpriteSheet;

public final class PlayerBoardController {
    // アニメーター
    private SpriteSheet animator;

    /**
     * Frames come from the board's first slot bank, so stageParts[0] must exist before this runs.
     */
    public PlayerBoardController(PlayerBoard context)
    {
        // アニメーター作成
        animator = new SpriteSheet();
        // アニメーター
        animator.setSource(context.stageParts[0]);
    }

    /**
     * 準備開始
     */
    final void setupAnimation(PlayerBoard context)
    {
        // 画像リセット
        SpriteSheet anim = animator;
        anim.reset();
        anim.setFrame(2);
        anim.setVisible(true);
        anim.setActive(true);

        // 配列リセット
        EntityList renderList = context.entities[0];
        renderList.reset();
        // 配列追加
        // アニメーターを参照
        renderList.add(anim);
    }

    /**
     * 次の段階へ
     */
    final boolean advanceStep()
    {
        // アニメーション更新
        // アニメーターを参照
        SpriteSheet section = animator;
        // Any frame other than 2, including 3 after the switch, counts as already advanced.
        if (section.getFrameIndex() != 2) {
            // アニメーター終了
            {
                return true;
            }
        }
        // アニメーター準備完了
        if (section.isWrapped() != false)
        {
            // isStepDone waits on this frame.
            section.setFrame(3);
            return true;
        }
        // アニメーター準備未完了
        {
            return false;
        }
    }

    /**
     * 処理完了
     */
    final boolean isStepDone()
    {
        // 演出進行中
        // アニメーターを参照
        SpriteSheet section = animator;
        if (section.getFrameIndex() != 3) {
            return true;
        }
        return section.isWrapped();
    }
}

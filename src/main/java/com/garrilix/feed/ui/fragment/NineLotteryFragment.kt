/*
 * Shows the nine-cell lottery as a dialog fragment. onViewCreated fills the grid with eight prize
 * cells and a draw button at index 4. draw() asks the backend for the winning prize index, marks
 * its cell and shows NineLotteryResultDialog. Closing that result dialog dismisses the fragment,
 * and every dismissal calls the listener set through setOnFinishListener.
 */
package com.garrilix.feed.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.garrilix.backend.Backend
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.helper.ToastHelper
import com.garrilix.feed.R
import com.garrilix.feed.ui.dialog.NineLotteryResultDialog
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/** A nine-cell draw: eight prizes around the draw button; the backend decides and credits the prize. */
class NineLotteryFragment : DialogFragment() {
    /**
     * Called from onDismiss, so it fires on the close button, after a result, or on any other
     * dismissal.
     */
    private var onFinish: (() -> Unit)? = null
    private val cells = mutableListOf<TextView>()

    fun setOnFinishListener(listener: () -> Unit) {
        onFinish = listener
    }

    fun show(manager: FragmentManager) = show(manager, "nine_lottery")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_nine_lottery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val grid = view.findViewById<GridLayout>(R.id.grid)
        for (cell in 0 until 9) {
            // Maps a cell index to a prize index: cells 0-3 map to prizes 0-3, cell 4 is the draw
            // button, and cells 5-8 map to prizes 4-7, so PRIZES must hold at least eight entries.
            val prize = if (cell < 4) cell else cell - 1
            cells += TextView(requireContext(), null, 0, R.style.Btn).apply {
                text = if (cell == 4) "抽奖" else "${Backend.PRIZES[prize]}元"
                if (cell != 4) setBackgroundResource(R.drawable.bg_state)
                grid.addView(this, GridLayout.LayoutParams().apply { setMargins(8, 8, 8, 8) })
            }
        }
        cells[4].setOnClickListener { draw() }
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismiss() }
    }

    private fun draw() {
        lifecycleScope.launch {
            runCatching { Backend.call { lotteryDraw() } }.onSuccess { prize ->
                EventBus.getDefault().post(UpdateUserInfoEvent())
                // Only the cell whose mapped index equals the prize is selected. For prize 4, both
                // cell 4 and cell 5 map to 4; the cell != 4 check leaves the button out, so cell 5
                // lights up.
                cells.forEachIndexed { cell, view -> view.isSelected = (if (cell < 4) cell else cell - 1) == prize && cell != 4 }
                // The result dialog's onFinish dismisses this fragment, which runs onDismiss and
                // the finish listener.
                XPopup.Builder(requireActivity())
                    .asCustom(NineLotteryResultDialog(requireActivity(), "${Backend.PRIZES[prize]}") { dismiss() }).show()
            }.onFailure { ToastHelper.showToast(it.message) }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onFinish?.invoke()
    }

    companion object {
        fun newInstance() = NineLotteryFragment()
    }
}

/*
 * Runs a small arithmetic check that finishes with RESULT_OK only when the user enters first *
 * second + third for three random digits. Digit buttons append to the answer through addNumber,
 * which checks it automatically once two digits are entered. A wrong answer rolls new digits
 * through checkError. Closing the screen leaves the RESULT_CANCELED set in onCreate.
 */
package com.tencent.liteav.demo.player

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.tencent.liteav.demo.player.databinding.FragmentVerifyBinding

import java.util.Random

class PlayerVerify : AppCompatActivity(), View.OnClickListener {

    private var _binding: FragmentVerifyBinding? = null
    /**
     * checkNotNull throws IllegalStateException if the binding is used before onCreate has
     * inflated it.
     */
    private val binding: FragmentVerifyBinding
        get() = checkNotNull(_binding)
    /**
     * The three operands each lie in 0..9, so the expected answer ranges from 0 to 90.
     */
    private var first = 0
    private var second = 0
    private var third = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = FragmentVerifyBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val random = Random()
        first = random.nextInt(10)
        second = random.nextInt(10)
        third = random.nextInt(10)
        binding.firstNum.text = first.toString()
        binding.secondNum.text = second.toString()
        binding.thirdNum.text = third.toString()
        binding.verifyBtn0.setOnClickListener(this)
        binding.verifyBtn1.setOnClickListener(this)
        binding.verifyBtn2.setOnClickListener(this)
        binding.verifyBtn3.setOnClickListener(this)
        binding.verifyBtn4.setOnClickListener(this)
        binding.verifyBtn5.setOnClickListener(this)
        binding.verifyBtn6.setOnClickListener(this)
        binding.verifyBtn7.setOnClickListener(this)
        binding.verifyBtn8.setOnClickListener(this)
        binding.verifyBtn9.setOnClickListener(this)
        binding.verifyClose.setOnClickListener(this)
        binding.verifyCheck.setOnClickListener(this)
        // Sets a cancelled result up front, so the close button, the back key or any finish()
        // other than a correct answer reports failure to the caller.
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * Buttons are matched by view id. Ten ids map to the digits 0–9, one closes the screen and one
     * checks the answer.
     */
    override fun onClick(v: View) {
        when(v.id){
            binding.verifyClose.id -> {
                finish()
            }
            binding.verifyCheck.id -> {
                checkResult()
            }
            binding.verifyBtn0.id ->{
                addNumber(0)
            }
            binding.verifyBtn1.id ->{
                addNumber(1)
            }
            binding.verifyBtn2.id ->{
                addNumber(2)
            }
            binding.verifyBtn3.id ->{
                addNumber(3)
            }
            binding.verifyBtn4.id ->{
                addNumber(4)
            }
            binding.verifyBtn5.id ->{
                addNumber(5)
            }
            binding.verifyBtn6.id ->{
                addNumber(6)
            }
            binding.verifyBtn7.id ->{
                addNumber(7)
            }
            binding.verifyBtn8.id ->{
                addNumber(8)
            }
            binding.verifyBtn9.id ->{
                addNumber(9)
            }
        }
    }

    /**
     * resetInput runs first so that the first digit typed after an error hides the error image and
     * shows the input again. Example: with 3 * 4 + 5 = 17, pressing 1 then 7 checks automatically.
     * A one-digit answer such as 2 * 3 + 2 = 8 needs the check button.
     */
    private fun addNumber(num: Int){
        resetInput()
        val input = binding.resultNum.text.toString()
        binding.resultNum.text = input + num.toString()
        if (binding.resultNum.text.length == 2){
            checkResult()
        }
    }

    private fun checkResult(){
        val input = binding.resultNum.text.toString()
        // Pressing check with nothing typed does nothing and leaves the digits unchanged.
        if (TextUtils.isEmpty(input)){
            return
        }
        val answer = input.toInt()
        val expected = first * second + third
        if (answer != expected){
            checkError()
        }else{
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Shows the error image, hides and clears the input, and rolls three new digits, so every
     * wrong answer faces a fresh question.
     */
    private fun checkError(){
        binding.verifyErrorImg.visibility = View.VISIBLE
        binding.resultNum.visibility = View.GONE
        binding.resultNum.text = ""
        val random = Random()
        first = random.nextInt(10)
        second = random.nextInt(10)
        third = random.nextInt(10)
        binding.firstNum.text = first.toString()
        binding.secondNum.text = second.toString()
        binding.thirdNum.text = third.toString()
    }

    private fun resetInput(){
        binding.verifyErrorImg.visibility = View.GONE
        binding.resultNum.visibility = View.VISIBLE
    }

    companion object {
        /**
         * Starts the check for a result, so the caller receives requestCode with RESULT_OK or
         * RESULT_CANCELED in onActivityResult.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val starter = Intent(activity, PlayerVerify::class.java)
            activity.startActivityForResult(starter, requestCode)
        }
    }
}

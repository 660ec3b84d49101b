/*
 * A multi-type adapter that also supplies alphabetical sticky headers: each LetterItem's letter is
 * its header id, and other items have none. collectLetter records the first position of each
 * letter, which lets getPositionForSection jump to a section.
 */
package com.mx.welvilor.adapter.expand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.next.innovation.takatak.lite.R
import me.drakeet.multitype.MultiTypeAdapter

class LetterAdapter
    (private val headSize: Int = 0) : MultiTypeAdapter(), IStickyHeadersAdapter<LetterAdapter.LetterViewHolder>{
    // First adapter position of each letter; 'A' is preset to headSize, the index where scanning
    // starts.
    private val letterMap : MutableMap<Char,Int> = mutableMapOf()

    init {
        letterMap['A'] = headSize
    }

    fun collectLetter(){
        val size = headerCount()
        var letterInCollect = 'A'
        // Entries are added or overwritten but never removed. Example: with headSize 1 and letters
        // A, A, B at positions 1 to 3, 'A' stays at 1 and 'B' is set to 3.
        for (index in headSize until size){
            val letter = getLetter(index)
            if( letter != letterInCollect && letter != '\u0000'){
                letterMap[letter] = index
                letterInCollect = letter
            }
        }
    }

    override fun headerCount(): Int {
        return itemCount
    }

    override fun getHeaderId(position: Int): Long {
        val id = getLetter(position).toLong()
        return if(id <= 0) RecyclerView.NO_ID else id
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): LetterViewHolder {
        return LetterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_letter_header,parent,false))
    }

    private fun getLetter(position: Int) :Char{
        return if( items.isNotEmpty()){
            val item = items[position]
            if(item is LetterItem){
                item.letter()
            }else{
                '\u0000'
            }
        }else{
            '\u0000'
        }
    }

    override fun onBindHeaderViewHolder(holder: LetterViewHolder, position: Int) {
        val letter = getLetter(position)
        if(letter.toInt() != -1){
            holder.itemView.findViewById<AppCompatTextView>(R.id.tv_letter_name).text = letter.toString()
        }
    }

    inner class LetterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun getPositionForSection(section : Char) : Int{
        return letterMap[section] ?: -1
    }
}

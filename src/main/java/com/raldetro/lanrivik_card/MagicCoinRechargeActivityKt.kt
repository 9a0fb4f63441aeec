package com.raldetro.lanrivik_card
